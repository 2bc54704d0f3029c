/*
 * Singleton that keeps social messages, comments, likes and deletions in step between local stores
 * and the server through EbApiRequest. Fetches are GET requests whose JSON reply is parsed on the
 * disk pool into Message2 objects, saved to the message store and passed to a MessagesCallback;
 * the feed fetch also stores, per hashtag, the uuid of the last shareable message it may show. The
 * sync methods post or delete items the stores list as unsynced. Each request has a status handler
 * that treats 404 and 409 as stale, marking the item synced and suppressing the callback, and an
 * object callback that marks it synced on success.
 */
package com.selbero.azimov.services;

import android.text.TextUtils;

import app.config.AppConfig;
import app.core.EbApiRequest;
import app.core.ThreadPools;
import app.events2.Picture;
import app.res.StringRes;
import app.social.db.SocialCommentDao;
import app.social.db.SocialMessageDao;
import app.util.ApiSupport;
import app.util.DateUtil;
import app.util.HashtagUtil;
import app.util.LogUtil;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.ListEntry;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.SharedPrefsStore;

import toast.Analytics;
import common.Item;
import android.util.Pair;
import api.ApiEndpoint;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {

	private static final String TAG = "com.selbero.azimov.services.a0";
	/**
	 * Created on the first getInstance call.
	 */
	private static MessageService instance = null;
	/**
	 * Holds the delayed like sync; it is disposed before rescheduling so only the latest one is
	 * pending.
	 */
	private Disposable refreshTask = null;
	private Disposable pollTask = null;
	private final SocialMessageDao messageStore = new SocialMessageDao();
	private final SocialCommentDao commentStore = new SocialCommentDao();

	private MessageService() {}

	/**
	 * Invalid elements are skipped and the rest are saved as one batch. With storeLastId, the loop
	 * walks back from the end to the last message that is shareable and either sender-visible or
	 * allowed because anonymous messages are shown. For example, [A shareable, B not shareable]
	 * stores A's uuid; when no message qualifies, an empty string is stored under the key.
	 */
	private void parseMessages(JSONObject response, List<Message2> messages, boolean notifyMessage, boolean storeLastId, Map<String, Object> params, MessagesCallback callback) {
		JSONArray array = response.optJSONArray("messages");
		if (array != null) {
			LogUtil.logDebug(TAG, array.toString());
			for (int i = 0; i < array.length(); i++) {
				try {
					Message2 msg = parseMessage(array.getJSONObject(i));
					if (msg != null) {
						messages.add(msg);
					}
				} catch (JSONException e) {
					LogUtil.logDebug(TAG, e.getMessage());
				}
			}
			messageStore.saveMessages(messages, notifyMessage, true);
			if (storeLastId) {
				// A null params map gives the empty hashtag key; a map without "hashtags" passes
				// null.
				String hashtag = params == null ? "" : (String) params.get("hashtags");
				int i = messages.size();
				Message2 msg = null;
				boolean showAnonymous = AppConfig.isPsnShowAnonymousMessages();
				while (i > 0 && msg == null) {
					msg = messages.get(--i);
					if (!msg.isShareable() || (!msg.isSenderVisible() && !showAnonymous)) {
						msg = null;
					}
				}
				String key = HashtagUtil.lastMessageIdKey(hashtag);
				String lastId = msg != null ? msg.getUuid() : "";
				SharedPrefsStore.getDefault().putString(key, lastId);
			}
		}
		// Runs on the disk-pool thread, with an empty list when the reply has no "messages" array.
		if (callback != null) {
			callback.onMessages(messages);
		}
	}

	/**
	 * On failure or a null body, the callback gets an empty list at once on the response thread;
	 * otherwise parsing moves to the disk pool.
	 */
	private void handleMessagesResponse(final boolean notifyMessage, final boolean storeLastId, final Map<String, Object> params, final MessagesCallback callback, boolean success, ApiRequest request, JSONObject response) {

		final List<Message2> messages = new ArrayList<Message2>();
		boolean parsed = false;

		if (success && response != null) {
			parsed = true;
			ThreadPools.getDiskPool().executeRunnable(() -> parseMessages(response, messages, notifyMessage, storeLastId, params, callback));
		}
		if (!parsed && callback != null) {
			callback.onMessages(messages);
		}
	}

	private void syncPendingComments() {
		List<ListEntry> comments = commentStore.getUnsyncedComments();
		for (int i = 0; i < comments.size(); i++) {
			postComment(comments.get(i));
		}
	}

	/**
	 * Status handler for deletions: 404 or 409 marks the deletion synced, and returning true stops
	 * ApiRequest from calling the object callback.
	 */
	private boolean removeRejectedComment(final String uuid, int statusCode) {
		boolean accepted = isStaleResponse(statusCode);
		if (accepted) {
			messageStore.markDeletionSynced(uuid);
		}

		return accepted;
	}

	private void onRemoveCommentResponse(final String uuid, boolean success1, ApiRequest req1, JSONObject resp1) {
		if (success1) {
			messageStore.markDeletionSynced(uuid);
		}
	}

	private void syncPendingMessageDeletions() {
		// setUrlPostfix changes the shared endpoint constant, so each request is created right
		// after setting the postfix for its own uuid.
		List<String> commentIds = messageStore.getDeletedSerials();
		for (int i = 0; i < commentIds.size(); i++) {
			final String uuid = commentIds.get(i);
			ApiEndpoint.psn_message_detail.setUrlPostfix(uuid);
			EbApiRequest.create(ApiEndpoint.psn_message_detail)//
					.withBodyText(uuid)//
					.delete()//
					.setStatusHandler((statusCode) -> removeRejectedComment(uuid, statusCode))//
					.withObjectCallback((success, req, resp) -> onRemoveCommentResponse(uuid, success, req, resp))//
					.enqueue();
		}
	}

	private boolean removeRejectedLike(Pair<String, Boolean> like, int statusCode) {
		boolean accepted = isStaleResponse(statusCode);
		if (accepted) {
			LikeStore.getInstance().markSynced(like.first);
		}

		return accepted;
	}

	private static void onLikeResponse(Pair<String, Boolean> like, boolean success1, ApiRequest req1, JSONObject resp1) {
		if (success1) {
			LikeStore.getInstance().markSynced(like.first);
		}
	}

	/**
	 * A like whose second value is false is sent as DELETE; true or null keeps the default POST.
	 */
	private void syncPendingLikes() {
		List<Pair<String, Boolean>> unsyncedLikes = LikeStore.getInstance().getUnsyncedLikes();
		for (int i = 0; i < unsyncedLikes.size(); i++) {
			final Pair<String, Boolean> like = unsyncedLikes.get(i);
			ApiEndpoint.psn_message_like.setUrlPostfix(like.first + "/likes/");
			ApiRequest req = EbApiRequest.create(ApiEndpoint.psn_message_like)//
					.setStatusHandler((statusCode) -> removeRejectedLike(like, statusCode))//
					.withObjectCallback((success1, req1, resp1) -> onLikeResponse(like, success1, req1, resp1));
			if (like.second != null && !like.second) {
				req = req.delete();
			}
			req.enqueue();
		}

	}

	private void syncPendingMessages() {
		// Only message sync checks network availability first; other syncs send regardless.
		if (!ApiSupport.isNetworkAvailable()) {
			return;
		}
		List<Message2> msgs = this.messageStore.getUnsyncedMessages();
		for (int i = 0; i < msgs.size(); i++) {
			Message2 message = msgs.get(i);
			postMessage(message);
		}
	}

	private boolean removeFailedComment(final String uuid, int statusCode) {
		boolean accepted = isStaleResponse(statusCode);
		if (accepted) {
			commentStore.markSynced(uuid);
		}
		return accepted;
	}

	private void onCommentPostResponse(final String uuid, boolean success1, ApiRequest req1, JSONObject resp1) {
		if (success1) {
			commentStore.markSynced(uuid);
		}
	}

	/**
	 * A stale status is treated like a success: the message is saved with the same arguments as in
	 * onMessagePostResponse.
	 */
	private boolean removeFailedMessage(final Message2 msg, int statusCode) {
		boolean accepted = isStaleResponse(statusCode);
		if (accepted) {
			messageStore.saveMessageAndSync(msg, false, true);
		}
		return accepted;
	}

	private void onMessagePostResponse(Message2 msg, boolean success1, ApiRequest req1, JSONObject resp1) {
		if (success1) {
			messageStore.saveMessageAndSync(msg, false, true);
		} else {
			// Only non-stale failures reach this toast, because 404 and 409 are consumed by the
			// status handler.
			Analytics.toast().setMessage(StringRes.messagePostFailed)//
					.show();
		}
	}

	/**
	 * withParams turns a null map into an empty one, and because the method is GET, the parameters
	 * become query arguments.
	 */
	private void executeFetch(final ApiEndpoint baseUri, final MessagesCallback callback, final boolean notifyMessage, final boolean storeLastId, final Map<String, Object> params) {

		EbApiRequest.create(baseUri)//
				.get()//
				.withParams(params)//
				.withObjectCallback((success, request, response) -> handleMessagesResponse(notifyMessage, storeLastId, params, callback, success, request, response))//
				.enqueue();
	}

	private void putMessageFields(Item socialEntry, JSONObject json) throws JSONException {
		json.put("uuid", socialEntry.getUuid());
		json.put("message", socialEntry.getSummary());
		// Shared by message and comment posts; the timestamp is sent in ISO 8601 form.
		json.put("timestamp", DateUtil.toIso8601(socialEntry.getTimestamp()));
	}

	/**
	 * Returns null when sender_id is missing or has no serial, unless invalid attendees are
	 * allowed, in which case attendee may be null. "timestamp", "uuid" and "visible" are required,
	 * so a missing one logs and returns null; other fields default.
	 */
	private Message2 parseMessage(JSONObject jsonObject) {
		Message2 message = null;
		Attendee attendee = null;
		try {
			attendee = new Attendee(jsonObject.getInt("sender_id"));
		} catch (JSONException e1) {
			LogUtil.logTrace(TAG, "Invalid attendee json");
		}
		if (attendee != null && attendee.hasSerial()) {
		} else if (!AppConfig.isAllowInvalidAttendees()) {
			return message;
		}
		try {
			Date timestamp = DateUtil.parseIso8601(jsonObject.getString("timestamp"));
			int likes = jsonObject.optInt("likes", 0);
			String body = jsonObject.optString("message", "");
			JSONObject pictureUrl = jsonObject.optJSONObject("picture");
			Picture firstMedia = pictureUrl != null ? new Picture(pictureUrl) : null;
			JSONObject secondMedia = jsonObject.optJSONObject("picture_big");
			Picture linkMedia = secondMedia != null ? new Picture(secondMedia) : null;
			int commentCount = jsonObject.optInt("comments", 0);
			String uuid = jsonObject.getString("uuid");
			String parentUuid = jsonObject.optString("parent_uuid", null);

			List<Message2.Attendee> attendeesWhoLiked = parseLikes(jsonObject.optJSONArray("likes"));
			// A non-empty likes list overrides the likes count
			if (attendeesWhoLiked.size() > 0) {
				likes = attendeesWhoLiked.size();
			}

			List<ListEntry> comments = parseComments(jsonObject.optJSONArray("comments"), uuid);
			// A non-empty comments list overrides the comments count
			if (comments.size() > 0) {
				commentCount = comments.size();
			}

			// Read here with optBoolean, whereas comments read "anonymous" as an integer compared
			// with 1.
			boolean anonymous = jsonObject.optBoolean("anonymous");
			List<String> hashtags = parseHashtags(jsonObject.optJSONArray("hashtags"));
			boolean visible = jsonObject.getInt("visible") == 1;
			message = new Message2(uuid, parentUuid, attendee, timestamp, likes, commentCount, firstMedia, linkMedia, body, attendeesWhoLiked, comments, anonymous, hashtags, visible, null);
		} catch (JSONException e) {
			LogUtil.logTrace(TAG, "Invalid message json");
			LogUtil.logDebugOrError(TAG, "JSON Exception", e);
		}

		return message;

	}

	/**
	 * Hidden comments are skipped before other fields are read; a missing required field drops
	 * only that comment, and "status" becomes the entry's type.
	 */
	private List<ListEntry> parseComments(JSONArray commentArray, String msgId) {
		List<ListEntry> comments = new ArrayList<ListEntry>();
		if (commentArray == null) {
			return comments;
		}
		for (int i = 0; i < commentArray.length(); i++) {
			try {
				JSONObject jsonObject = commentArray.getJSONObject(i);
				boolean visible = jsonObject.getInt("visible") == 1;
				if (!visible) {
					continue;
				}

				Date timestamp = DateUtil.parseIso8601(jsonObject.getString("timestamp"));
				boolean anonymous = jsonObject.getInt("anonymous") == 1;
				long attendeeSerial = jsonObject.getLong("sender_id");
				Attendee attendee = new Attendee(attendeeSerial);
				String type = jsonObject.getString("status");
				String commentId = jsonObject.getString("uuid");
				String commentText = jsonObject.getString("message");
				if (!attendee.hasSerial() && !AppConfig.isPsnCommentsAllowInvalid()) {
					continue;
				}
				comments.add(new ListEntry(commentId, commentText, type, attendee, anonymous, timestamp, true, msgId, true));
			} catch (JSONException e) {
				LogUtil.logTrace(TAG, "Comment json invalid");
			}
		}
		return comments;
	}

	private List<String> parseHashtags(JSONArray tagArray) {
		List<String> tags = new ArrayList<String>();
		if (tagArray == null) {
			return tags;
		}
		for (int i = 0; i < tagArray.length(); i++) {
			try {
				String tag = tagArray.getString(i);
				// Empty tags are skipped.
				if (!TextUtils.isEmpty(tag)) {
					tags.add(tag);
				}
			} catch (JSONException e) {
				LogUtil.logTrace(TAG, "Error getting tag");
				LogUtil.logDebugOrError(TAG, "JSON Exception", e);
			}
		}

		return tags;
	}

	public static MessageService getInstance() {
		if (instance == null) {
			instance = new MessageService();
		}
		return instance;
	}

	/**
	 * Status handlers return this result, so true both marks the item synced and makes ApiRequest
	 * close the response without calling the object callback.
	 */
	public boolean isStaleResponse(int httpCode) {
		return httpCode == 404 || httpCode == 409;
	}

	public void fetchMessageDetail(String uuid, final MessagesCallback callback) {
		ApiEndpoint.psn_message_detail.setUrlPostfix(uuid);
		// A detail fetch neither notifies nor updates the last-message id.
		executeFetch(ApiEndpoint.psn_message_detail, callback, false, false, null);
	}

	/**
	 * For example, hashtags "x" and an empty lastMsgId send only hashtags=x.
	 */
	public void fetchMessages(final MessagesCallback callback, final String hashtags, final String lastMsgId) {

		Map<String, Object> params = new HashMap<String, Object>();

		// Support filtering by hashtag

		if (!TextUtils.isEmpty(hashtags)) {
			params.put("hashtags", hashtags);
		}

		// Retrieve only the messages that are posted since the last mid

		if (!TextUtils.isEmpty(lastMsgId)) {
			params.put("since_message_uuid", lastMsgId);
		}

		// Fetch messages from the server

		executeFetch(ApiEndpoint.psn_messages, callback, true, true, params);
	}

	private List<Message2.Attendee> parseLikes(JSONArray likers) {
		List<Message2.Attendee> attendees = new ArrayList<Message2.Attendee>();
		if (likers == null) {
			return attendees;
		}
		// An entry missing "name" or "attendee_id" is skipped.
		for (int i = 0; i < likers.length(); i++) {
			try {
				JSONObject jsonObject = likers.getJSONObject(i);
				String userName = jsonObject.getString("name");
				long attendeeId = jsonObject.getLong("attendee_id");
				Message2.Attendee attendee = new Message2.Attendee();
				attendee.userName = userName;
				attendee.attendeeId = attendeeId;
				attendees.add(attendee);
			} catch (JSONException e) {
				LogUtil.logTrace(TAG, "Like comment invalid format");
			}
		}
		return attendees;
	}

	public void postComment(final ListEntry comment) {

		// Comments are posted to the messages endpoint as a one-element {"messages": [...]} batch,
		// with getCode supplying parent_uuid.
		JSONObject group = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject msg = new JSONObject();

		try {
			putMessageFields(comment, msg);
			msg.put("parent_uuid", comment.getCode());
			group.put("messages", array);
			// group already refers to this array, so adding msg after it still lands in the body.
			array.put(msg);
			final String uuid = comment.getUuid();
			EbApiRequest.create(ApiEndpoint.psn_messages)//
					.withJsonBody(group)//
					.setStatusHandler(statusCode -> removeFailedComment(uuid, statusCode))//
					.withObjectCallback((success2, req2, resp2) -> onCommentPostResponse(uuid, success2, req2, resp2))//
					.enqueue();
		} catch (JSONException e) {
			LogUtil.logTrace(TAG, "Error Posting Comment");
			LogUtil.logDebugOrError(TAG, "JSON Exception", e);
		}
	}

	public void postMessage(final Message2 socialEntry) {
		JSONObject group = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject msg = new JSONObject();
		try {
			putMessageFields(socialEntry, msg);
			Picture pictureUrl = socialEntry.getFirstMedia();
			if (pictureUrl != null) {
				msg.put("picture", pictureUrl.toJson());
			}
			Picture secondMedia = socialEntry.getSecondMedia();
			if (secondMedia != null) {
				msg.put("picture_big", secondMedia.toJson());
			}
			group.put("messages", array);
			array.put(msg);
			EbApiRequest.create(ApiEndpoint.psn_messages)//
					.withJsonBody(group)//
					.setStatusHandler(statusCode -> removeFailedMessage(socialEntry, statusCode))//
					.withObjectCallback((success, req, resp) -> onMessagePostResponse(socialEntry, success, req, resp))//
					.enqueue();
		} catch (JSONException e) {
			LogUtil.logTrace(TAG, "Invalid message created");
			LogUtil.logDebugOrError(TAG, "JSON Exception", e);
		}
	}

	public interface MessagesCallback {
		public void onMessages(List<Message2> messages);
	}


	/**
	 * Likes sync through scheduleRefresh, five seconds later; the others start on the disk pool.
	 */
	public void syncAll() {
		scheduleMessageSync();
		scheduleCommentSync();
		scheduleRefresh();
		scheduleMessageDeletionSync();
	}

	public void scheduleCommentSync() {

		ThreadPools.getDiskPool().executeRunnable(() -> syncPendingComments());
	}

	public void scheduleMessageDeletionSync() {
		ThreadPools.getDiskPool().executeRunnable(() -> syncPendingMessageDeletions());
	}

	/**
	 * Repeated calls within five seconds keep pushing the like sync to five seconds after the
	 * latest call.
	 */
	public void scheduleRefresh() {
		if (refreshTask != null) {
			refreshTask.dispose();
		}
		refreshTask = ThreadPools.getComputationPool().getScheduler()//
				.scheduleDirect(() -> syncPendingLikes(), 5L, TimeUnit.SECONDS);
	}

	public void scheduleMessageSync() {
		if (pollTask != null) {
			pollTask.dispose();
		}
		// Runs immediately on the disk scheduler; disposing cancels an earlier run that has not
		// started yet.
		pollTask = ThreadPools.getDiskPool().getScheduler()//
				.scheduleDirect(() -> syncPendingMessages());
	}
}
