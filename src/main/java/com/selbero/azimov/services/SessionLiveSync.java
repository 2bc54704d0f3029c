/*
 * Keeps a session's live polls and stream messages in step with the server, and caches the
 * session's message and poll counts in a singleton. getCount returns the cached count and calls
 * fetchCounts when the session changes or the update interval has passed; the response handler
 * stores the new counts and posts a MessageSentEvent. syncPollAnswers and syncStreamMessages read
 * unsent rows from local cursors and send them as JSON arrays. Their handlers then save the polls
 * or messages the server returns, mark the sent rows, and post PollsSyncEvent, MessagesSyncEvent
 * or StreamSyncEvent on the EventBus.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.database.Cursor;

import app.core.EbApiRequest;
import app.data2.LivePoll;
import app.data2.LiveStreamMessage;
import app.social.types.ContentKind;
import app.util.DateUtil;
import app.util.LogUtil;
import app.util.SessionConfig;

import com.selbero.azimov.model.DataObject;

import common.ResultCallback;
import app.callback.ResultCallback2;

import api.ApiEndpoint;

import bus.EventBus;

import events.MessageSentEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities to set up live synchronisation for polls and stream messages in a session
 */
public class SessionLiveSync {

	/**
	 * Interface for classes listening to session counts changes
	 */
	public interface SessionCountsListener {

		/**
		 * Called every time either the message count or the poll count changes
		 * @param messagesCount the current message count
		 * @param pollsCount the current poll count
		 */
		public void onCountsChanged(int messagesCount, int pollsCount);

		/**
		 * Call when an API failure occurs
		 */
		public void onFailure();
	}

	/**
	 * Event triggered when the polls data has changed due to a synchronisation with the server
	 */
	public static class PollsSyncEvent {
		/**
		 * Guid of the session whose polls or answers were saved, or whose local answers were
		 * marked sent.
		 */
		public String sessionId;

		PollsSyncEvent(String sessionId) {
			this.sessionId = sessionId;
		}
	}

	/**
	 * Event triggered when the stream messages data has changed due to a synchronisation with the server
	 */
	public static class MessagesSyncEvent {
		public String sessionId;

		MessagesSyncEvent(String sessionId) {
			this.sessionId = sessionId;
		}
	}

	/**
	 * Event triggered when a stream synchronisation has successfully concluded
	 */
	public static class StreamSyncEvent {
		/**
		 * Carries the guid that was passed to syncStreamMessages.
		 */
		public String sessionId;

		StreamSyncEvent(String sessionId) {
			this.sessionId = sessionId;
		}
	}

	// cached variables for tracking counts and sync status
	private int messageCount;
	private int pollCount;
	/**
	 * Static, so all instances share it; -1 means no session has been asked for yet, and getCount
	 * compares it with the session's version.
	 */
	private static long lastSessionId = -1;
	/**
	 * Milliseconds of the last time shouldSync allowed a fetch; starting at 0 makes the first
	 * check pass once the clock is past the update frequency.
	 */
	private long lastSyncTime = 0;

	protected static SessionLiveSync instance;

	protected SessionLiveSync() {}

	/**
	 * Any kind other than polls or messages throws.
	 */
	private int countFor(ContentKind kind) {
		switch (kind) {
			case polls: return pollCount;
			case messages: return messageCount;

			default: throw new RuntimeException("Should never get here");
		}
	}

	/**
	 * Convert the object into a single key
	 */
	public static String sessionKey(DataObject obj) {
		// Joins type and version with :::, so type T and version 42 give T:::42, which
		// sessionFromKey splits back into T and 42.
		return obj.getType() + ":::" + obj.getVersion();
	}

	public static DataObject sessionFromKey(String key) {
		// Expects a key built by sessionKey; without the separator, parts has one entry and
		// parts[1] throws.
		String[] parts = key.split(":::");

		return DataObject.createByName(parts[0], Long.parseLong(parts[1]));
	}

	/**
	 * Get the singleton instance
	 */
	public static SessionLiveSync getInstance() {
		if (instance == null) {
			instance = new SessionLiveSync();
		}
		return instance;
	}

	/**
	 * Check whether stream is enabled via feature restriction
	 */
	public static boolean isStreamEnabled(Context context) {
		// Builds the restriction attendee.stream with value 1, so the result is true only when the
		// synced user permissions contain attendee.stream.
		return FeatureRestrictions.getInstance().isFeatureEnabled(FeatureRestrictions.RestrictedFeature.attendee_stream);
	}

	/**
	 * Check the last sync time against now
	 */
	private boolean shouldSync() {
		long now = System.currentTimeMillis();

		// Example: with a frequency of 30000, a last sync at 1000 and a check at 20000, the gap is
		// 19000, which is not above 30000, so there is no fetch; a check at 32000 gives 31000, so
		// it fetches and stamps 32000.
		if (now - lastSyncTime > SessionConfig.getStreamUpdateFrequency()) {
			lastSyncTime = now;

			return true;
		}
		return false;
	}

	/**
	 * Return the cached count for the current session at the moment
	 */
	public int getCount(DataObject session, ContentKind content) {
		// The session's version serves as its id for the cache.
		long currentSessionId = session.getVersion();
		int count = 0;

		// decide what the current count is
		if (lastSessionId == currentSessionId) {
			// A different session gets 0 rather than counts cached for the previous one.
			count = countFor(content);
		}

		// whether the session has changed OR the caches are expires
		if (lastSessionId != currentSessionId || shouldSync()) {
			// The returned count is the one cached before this fetch; new values reach the fields
			// only when the callback runs, so only a later call sees them. When the session has
			// changed, || skips shouldSync, so lastSyncTime keeps its old stamp, and passing no
			// listener means a failure here goes unreported.
			fetchCounts(session, null);
		}
		// Set after the check so that the next call with the same session reads the cache.
		lastSessionId = currentSessionId;

		return count;
	}

	/**
	 * Fetch message and poll counts for the session using the API
	 */
	public void fetchCounts(DataObject session, final SessionCountsListener listener) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The server gets the type:::version key built by sessionKey, not a guid.
		params.put("session_id", sessionKey(session));

		EbApiRequest.create(ApiEndpoint.session_info)
				.withParams(params).get()
				.withPid()
				.withObjectCallback((success, request, result) -> {
					handleCountsResponse(listener, success, request, result);
				})
				.enqueue();
	}

	/**
	 * Fetch all session guids that have polls with the given status (open or closed)
	 */
	public void fetchSessionsWithPolls(String status, final ResultCallback2<ArrayList<String>> resultMethod) {
		HashMap<String, String> params = new HashMap<String, String>(1);
		params.put("status", status);

		EbApiRequest.create(ApiEndpoint.sessions_with_polls)
				.get()
				.withParams(params)
				.withArrayCallback((success, request, result) -> {
					handleSessionsWithPolls(resultMethod, success, request, result);
				})
				.enqueue();
	}

	/**
	 * Synchronise the poll questions and answers to the API.
	 */
	public void syncPollAnswers(final Context context, final String sessionGuid, ResultCallback answersCallback) {
		// Column 0 is the question id and column 1 is that question's answers as JSON array text.
		Cursor answers = LivePoll.getUnsentAnswers(sessionGuid);
		final List<Integer> updatedQuestions = new ArrayList<Integer>(answers.getCount());
		Map<String, String> params = new HashMap<String, String>();
		final ApiRequest request = EbApiRequest.create(ApiEndpoint.poll_sync);

		// build the json
		JSONArray pollAnswers = new JSONArray();
		if (answers.getCount() > 0) {
			try {
				int i = 0;
				while (answers.moveToNext()) {
					int questionId = answers.getInt(0);
					// Text that does not parse as a JSON array throws JSONException, which
					// abandons the whole sync.
					JSONArray questionAnswers = new JSONArray(answers.getString(1));

					// Save the id, so we can mark these as synced later
					updatedQuestions.add(questionId);

					JSONObject question = new JSONObject();
					question.put("poll_id", questionId);
					question.put("answers", questionAnswers);

					pollAnswers.put(i, question);
					i++;
				}
			} catch (JSONException e) {
				LogUtil.logDebugOrError("SessionLiveApi", "Error when building the pollAnswers JSON payload", e);
				answers.close();
				// No request is sent, so these answers stay unsent and are read again on the next
				// call.
				return;
			}
		} else {
			// get() is called only here, when there is nothing to send.
			request.get();
		}

		answers.close();

		// Set up the request, get the data out of the response and load into SQLite
		params.put("answers", pollAnswers.toString());
		params.put("session_id", sessionGuid);

		// The version key ends in the session guid, so each session keeps its own key;
		// updatedQuestions is captured so the handler marks exactly these questions as sent.
		request.withVersionKey("PREF_POLLS_SYNC_VERSION" + sessionGuid)
				.withParams(params)
				.withObjectCallback((success, request1, result) ->
						handlePollsResponse(sessionGuid, updatedQuestions, answersCallback, success, request1, result))
				.enqueue();
	}

	/**
	 * Synchronise the Stream with the API.
	 */
	public void syncStreamMessages(final Context context, final String sessionGuid) {
		// Columns 0 to 4 hold row id, uuid, stream type, text and timestamp; orig_uuid and
		// anonymous are looked up by name below.
		Cursor messages = LiveStreamMessage.getUnsyncedMessages(sessionGuid);
		final List<Integer> syncedIds = new ArrayList<Integer>(messages.getCount());
		Map<String, String> params = new HashMap<String, String>();
		final ApiRequest request = EbApiRequest.create(ApiEndpoint.stream_sync);
		JSONArray unsyncedMessages = new JSONArray();

		if (messages.getCount() > 0) {
			try {
				int i = 0;
				while (messages.moveToNext()) {
					int id = messages.getInt(0);
					String uuid = messages.getString(1);
					String streamType = messages.getString(2);
					String message = messages.getString(3);
					String timestamp = messages.getString(4);
					String replyToId = "";

					boolean anonymous;
					// If either named column is missing, anonymous becomes false and replyToId
					// keeps what was read before the failure, which is an empty string when
					// orig_uuid itself is missing.
					try {
						replyToId = messages.getString(messages
								.getColumnIndexOrThrow("orig_uuid"));
						anonymous = messages.getInt(messages
								.getColumnIndexOrThrow("anonymous")) == 1;
					}catch(Exception e){
						anonymous = false;
						LogUtil.logDebug("SessionLiveApi", "Error in syncStreamMessages");
					}

					syncedIds.add(id);

					JSONObject json = new JSONObject();
					json.put("uuid", uuid);
					json.put("stream_type", streamType);
					json.put("message", message);
					// The stored timestamp is read as UTC and sent in ISO 8601 form.
					json.put("timestamp", DateUtil.toIso8601(DateUtil.parseUtc(timestamp)));
					json.put("parent_uuid", replyToId);
					json.put("anonymous", anonymous ? 1 : 0);

					unsyncedMessages.put(i, json);
					i++;
				}
			} catch (JSONException e) {
				LogUtil.logDebugOrError("SessionLiveApi", "Error when building the stream messages JSON payload", e);
				return;
			}
		} else {
			// As with polls, get() is called only when there are no unsynced messages.
			request.get();
		}

		messages.close();

		// Set up the request, get the data out of the response and load into SQLite
		params.put("messages", unsyncedMessages.toString());
		params.put("stream_id", sessionGuid);

		// syncedIds lets the handler flag exactly these rows as synchronised.
		request.withVersionKey("PREF_STREAM_MESSAGES_SYNC_VERSION" + sessionGuid)
				.withParams(params)
				.withObjectCallback((success, request1, result) ->
						handleMessagesResponse(sessionGuid, syncedIds, success, request1, result))
				.enqueue();
	}

	// = Callback methods

	private void handleCountsResponse(SessionCountsListener listener, boolean success, ApiRequest request, JSONObject result) {
		// Missing keys count as 0.
		if (success && result != null) {
			int newMessageCount = result.optInt("messages", 0);
			int newPollCount = result.optInt("polls", 0);

			// MessageSentEvent is posted only when a count changed, but the listener below is
			// called on every successful response.
			if (newMessageCount != messageCount || newPollCount != pollCount) {
				this.messageCount = newMessageCount;
				this.pollCount = newPollCount;

				// trigger notification
				EventBus.post(new MessageSentEvent());
			}

			if (listener != null) {
				listener.onCountsChanged(messageCount, pollCount);
			}
		} else {
			// A failed request or a null body reports onFailure.
			if (listener != null) {
				listener.onFailure();
			}
		}
	}

	private static void handleSessionsWithPolls(ResultCallback2<ArrayList<String>> resultMethod, boolean success, ApiRequest request, JSONArray result) {
		if (success && result != null) {
			try {
				final ArrayList<String> sessionGuids = new ArrayList<String>(result.length());
				// One entry without a guid fails the whole result with null instead of giving a
				// partial list.
				for (int i = 0; i < result.length(); i++) {
					JSONObject session = result.getJSONObject(i);
					sessionGuids.add(session.getString("guid"));
				}
				resultMethod.onResult(true, sessionGuids);
			} catch (JSONException e) {
				resultMethod.onResult(false, null);
			}
		} else {
			resultMethod.onResult(false, null);
		}
	}

	private static void handlePollsResponse(String sessionGuid, List<Integer> updatedQuestions, ResultCallback answersCallback, boolean success, ApiRequest request, JSONObject result) {
		// Becomes true if the server sent polls or answers, or if local answers were marked sent.
		boolean pushEvent = false;
		if (success && result != null) {
			try {
				JSONArray questions = result.getJSONArray("polls");
				if (questions.length() > 0) {
					pushEvent = true;
					for (int i = 0; i < questions.length(); i++) {
						JSONObject question = questions.getJSONObject(i);
						Integer pollId = question.optInt("id");
						String pollQuestion = question.optString("question");
						// An unknown type or layout name makes valueOf throw
						// IllegalArgumentException, and a non-numeric group throws
						// NumberFormatException, which is its subclass; either one ends the loop
						// in the catch below, keeping polls saved so far.
						LivePoll.PollType type = question.has("type") ? LivePoll.PollType.valueOf(question.getString("type").toUpperCase(Locale.US)) : null;
						String options = question.optString("options", null);
						String addedAt = question.optString("added", null);
						String results = question.optString("results", null);
						int userCount = question.optInt("num_users", -1);
						String closedAt = question.optString("closed", null);
						String openedAt = question.optString("open", null);
						// active is true only for the string 1, false for any other value, and
						// null when absent.
						Boolean pollOpen = question.has("active") ? question.getString("active").equals("1") : null;
						Integer group = question.has("group") && !question.isNull("group")?Integer.parseInt(question.getString("group")) : null;
						LivePoll.ChartType layout = question.has("layout") ? LivePoll.ChartType.valueOf(question.getString("layout").toUpperCase(Locale.US)) : null;
						String primaryValue = question.optString("pvalue", null);

						LivePoll.savePoll(sessionGuid, pollId, pollQuestion, type, options, addedAt, results, userCount, openedAt, closedAt, pollOpen, group, layout, primaryValue);
					}
				}

				// Both the polls and answers arrays are required; a missing one throws
				// JSONException.
				JSONArray answers = result.getJSONArray("answers");
				if (answers.length() > 0) {
					pushEvent = true;
					for (int a = 0; a < answers.length(); a++) {
						JSONObject answer = answers.getJSONObject(a);
						LivePoll.saveAnswers(sessionGuid, answer.getInt("poll_id"), answer.getJSONArray("answers"), true);
					}
				}

				if (updatedQuestions.isEmpty() == false) {
					pushEvent = true;
					// Reached only after all server data was saved, so an exception above leaves
					// these answers unsent and they are sent again on the next sync.
					LivePoll.markAnswersSent(updatedQuestions);
				}

				if (pushEvent) {
					EventBus.post(new PollsSyncEvent(sessionGuid));
				}

			} catch (JSONException | IllegalArgumentException e) {
				LogUtil.logDebugOrError("SessionLiveApi", "Error when reading the polls sync response", e);
			}
		}
		// Reports the request's success even when reading the body failed.
		if (answersCallback != null) {
			answersCallback.onResult(success);
		}
	}

	private static void handleMessagesResponse(String sessionGuid, List<Integer> syncedIds, boolean success, ApiRequest request, JSONObject result) {
		if (success && result != null) {
			try {
				JSONArray messages = result.getJSONArray("messages");
				if (messages.length() > 0) {
					for (int m = 0; m < messages.length(); m++) {
						JSONObject message = messages.getJSONObject(m);
						String uuid = message.getString("uuid");
						int senderId = message.getInt("sender_id");
						LiveStreamMessage.StreamType streamType = LiveStreamMessage.StreamType.fromShortName(message.getString("stream_type"));
						String content = message.getString("message");
						String timestamp = message.getString("timestamp");
						String replyToId = message.optString("parent_uuid", null);
						// An unknown status name throws IllegalArgumentException, leaving earlier
						// messages saved but this batch unmarked and no MessagesSyncEvent posted.
						LiveStreamMessage.ModerationStatus status = LiveStreamMessage.ModerationStatus.valueOf(message.getString("status").toUpperCase(Locale.US));
						int visible = message.getInt("visible");
						boolean anon = message.optInt("anonymous", 0) == 1;

						LiveStreamMessage.saveMessage(uuid, senderId, sessionGuid, content, streamType, timestamp, status, visible, replyToId, anon);
					}

					EventBus.post(new MessagesSyncEvent(sessionGuid));
				}

				if (syncedIds.isEmpty() == false) {
					LiveStreamMessage.markSynchronised(syncedIds);
				}

			} catch (JSONException | IllegalArgumentException e) {
				LogUtil.logDebugOrError("SessionLiveApi", "Error when reading the stream messages sync response", e);
			}

			// Posted for every successful response, even after a read error above.
			EventBus.post(new StreamSyncEvent(sessionGuid));
		}
	}
}
