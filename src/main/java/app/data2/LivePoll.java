/*
 * Reads and writes live poll rows in SessionLivePolls, scoped by the event pid from
 * AppInfoProvider and by session. The loaders and queries take their column order from
 * getPollColumns, and the Cursor constructor reads that same order by index, so the two must
 * change together. savePoll inserts or updates a poll from partial data, while saveAnswers,
 * getUnsentAnswers and markAnswersSent track the user's answers until they are sent. A poll whose
 * id equals its group_id leads a pair, and getGroupPolls returns the lead first and its partner
 * second.
 */
package app.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;

import app.util.SqlCursorLoader;
import app.util.AndroidUtils;
import app.util.DateUtil;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class LivePoll extends LiveBaseModel {

	public enum PollType {
		SINGLE, MULTI
	}

	public enum ChartType {
		HORZ, VERT
	}

	private final int id;
	private final String question;
	private final PollType type;
	private final List<String> options;
	private final List<Integer> results;
	private final int numUsers;
	private final List<Integer> answers;
	private final boolean answersSent;
	private final Date timeClose;
	private final Integer groupId;
	private final String pvalue;
	private final Date timeOpen;

	/**
	 * Indices follow getPollColumns; 10 (chart_type) and 11 (header) are not read. savePoll stores
	 * type in lowercase, so it is uppercased before valueOf.
	 */
	public LivePoll(Cursor c) {
		id = c.getInt(0);
		question = c.getString(1);
		type = PollType.valueOf(c.getString(2).toUpperCase());
		options = AndroidUtils.parseStringList(c.getString(3));
		results = AndroidUtils.parseIntegerList(c.getString(4));
		numUsers = c.getInt(5);
		answers = AndroidUtils.parseIntegerList(c.getString(6));
		answersSent = (1 == c.getInt(7));
		timeClose = DateUtil.parseUtc(c.getString(8));
		// isNull is checked first so that an ungrouped poll keeps null instead of a number.
		groupId = c.isNull(9) ? null : c.getInt(9);
		pvalue = c.getString(12);
		timeOpen = DateUtil.parseUtc(c.getString(13));
	}

	public static SqlCursorLoader getSessionPollLoader(final Context c, String sessionId) {
		String[] columns = getPollColumns(c, true);
		String[] args = new String[] { getEventId(), sessionId };
		// Only active polls of this event and session whose opening time has passed or is unset.
		// Later closing times come first, with _id as the tie-breaker.
		String selection = "pid = ? AND session_id=? AND active=1 AND (time_open <= datetime('now') OR time_open IS NULL)";
		String order = "time_close DESC, _id ASC";
		return new SqlCursorLoader(c, getDatabase3(), "SessionLivePolls", columns, selection, args, order);
	}

	public static String[] getPollColumns(final Context c, boolean addTitle) {
		String open = c.getString(StringRes.live_poll_open);
		String closed = c.getString(StringRes.live_poll_closed);
		// With addTitle, header is the localized closed or open label, chosen in SQL by comparing
		// time_close with now; the strings are spliced in as quoted literals. Without it, header
		// is an empty string, which keeps 14 columns in both cases.
		String header = addTitle ? "CASE WHEN time_close <= datetime('now') THEN '" + closed + "' ELSE '" + open + "' END" : "''";
		header += " AS header";
        return new String[]{"_id", "question", "type",
                            "options", "results", "num_users",
                            "answers", "answers_sent", "time_close",
                            "group_id", "chart_type", header,
                            "pvalue", "time_open"};
	}

	/**
	 * Answers are stored locally but not yet delivered; the caller sends them and then passes
	 * their ids to markAnswersSent.
	 */
	public static Cursor getUnsentAnswers(String sessionId) {
        return getDatabase3().query("SessionLivePolls",
                                    new String[]{"_id", "answers"},
                                    "pid = ? AND session_id = ? AND answers_sent=0 AND answers IS NOT NULL",
                                    new String[]{getEventId(), sessionId}, null, null, null);
	}

	public static void markAnswersSent(List<Integer> ids) {
		ContentValues cv = new ContentValues();
		cv.put("answers_sent", 1);
        // The ids are joined into the IN list, so [3, 5] gives "_id IN (3,5) AND pid = ?".
        getDatabase3().update("SessionLivePolls", cv, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getEventId()});
	}

	public static void saveAnswers(String sessionId, int pollId, JSONArray answersJson, boolean markSent) {
		ContentValues cv = new ContentValues();
		cv.put("answers", answersJson.toString());
		// Without markSent, answers_sent keeps its value, so a row at 0 still shows up in
		// getUnsentAnswers.
		if (markSent) {
			cv.put("answers_sent", 1);
		}
		String where = "pid = ? AND session_id = ? AND _id=?";
		String[] args = new String[] { getEventId(), sessionId, Integer.toString(pollId) };
        getDatabase3().update("SessionLivePolls", cv, where, args);
	}

	public static void savePoll(String sessionId, Integer id, String question, PollType type, String options, String timestamp, String resultsStr,
			int numUsers, String timeOpen, String timeClose, Boolean isActive, Integer groupId, ChartType ct, String pvalue) {
		// Only non-null arguments are written, so an update leaves all other columns unchanged;
		// numUsers of -1 or below means the count is unknown.
		ContentValues cv = new ContentValues();
		if (question != null) {
			cv.put("question", question);
		}
		if (type != null) {
			cv.put("type", type.name().toLowerCase());
		}
		if (options != null) {
			cv.put("options", options);
		}
		if (resultsStr != null) {
			cv.put("results", resultsStr);
		}
		if (numUsers > -1) {
			cv.put("num_users", numUsers);
		}
		if (isActive != null) {
			cv.put("active", isActive);
		}
		if (groupId != null) {
			cv.put("group_id", groupId);
		}
		if (pvalue != null) {
			cv.put("pvalue", pvalue);
		}
		if (ct != null) {
			cv.put("chart_type", ct.name().toLowerCase());
		}
        if (timestamp != null) {
            // The ISO 8601 input is reparsed and stored in DateUtil's UTC format, which the time
            // comparisons in the queries work against.
            cv.put("timestamp", DateUtil.formatUtc(DateUtil.parseIso8601(timestamp)));
        }
		// The literal text "null" is treated like a missing time and leaves the column untouched.
		if (timeOpen != null && !timeOpen.equals("null")) {
            cv.put("time_open", DateUtil.formatUtc(DateUtil.parseIso8601(timeOpen)));
        }
		if (timeClose != null && !timeClose.equals("null")) {
            cv.put("time_close", DateUtil.formatUtc(DateUtil.parseIso8601(timeClose)));
        }

		// Existence is checked by _id alone, while the update below also matches pid and session.
		Cursor c = getDatabase3().query("SessionLivePolls", new String[] { "_id" }, "_id=?",
				new String[] { Integer.toString(id) }, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		if (exists) {
			getDatabase3().update("SessionLivePolls", cv,
					"pid = ? AND session_id = ? AND _id=?",
					new String[] { getEventId(), sessionId, Integer.toString(id) });
		} else {
			// Key and scope columns are set only on insert; updates never change them.
			cv.put("_id", id);
			cv.put("session_id", sessionId);
			cv.put("pid", getEventId());
			getDatabase3().insert("SessionLivePolls", null, cv);
		}
	}

	private static String getEventId() {
		String eventId = Product.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getPid();
		// A missing pid becomes the empty string so that it can still be bound as a query
		// argument.
		return TextUtils.isEmpty(eventId) ? "" : eventId;
	}

	public static SqlCursorLoader getGroupPollsLoader(final Context c, Integer groupId) {
		String[] columns = getPollColumns(c, false);
		// The same id is bound twice: polls of this group other than the lead itself.
		String[] args = new String[] { groupId.toString(), groupId.toString() };
		String selection = "group_id = ? AND _id != ?";
		return new SqlCursorLoader(c, getDatabase3(), "SessionLivePolls", columns, selection, args, null);
	}

	public static SqlCursorLoader getPollByIdLoader(final Context c, Integer id) {
		String[] columns = getPollColumns(c, false);
		String[] args = new String[] { id.toString() };
		String selection = "_id = ?";
		return new SqlCursorLoader(c, getDatabase3(), "SessionLivePolls", columns, selection, args, null);
	}

	
	//
	// getters
	//
	public String getQuestion() {
		return question;
	}

	public List<Integer> getResults() {
		return results;
	}
	
	/**
	 * 
	 * @return null if the poll is not grouped, 1 if the group id is this
	 * poll's id, 2 otherwise
	 */
	public Integer getGroupPosition() {
		if (groupId == null) {
			return null;
		} else {
			// groupId is unboxed and compared by value. Example: id 7 with groupId 7 gives 1; id 9
			// with groupId 7 gives 2.
			return (groupId == id) ? 1 : 2;
		}
	}
	
	public Date getTimeClose() {
		return timeClose;
	}

	public Date getTimeOpen() {
		return timeOpen;
	}
	
	public boolean isAnswersSent() {
		return answersSent;
	}
	
	public boolean isClosed() {
		// A poll with no close time never counts as closed.
		return timeClose != null && timeClose.before(DateUtil.now());
	}
	
	public boolean isMulti() {
		return type == PollType.MULTI;
	}
	
	/**
	 * The lead always comes first: for lead 7 paired with 9, both poll 7 and poll 9 return [7, 9].
	 * Ungrouped or partnerless polls return only themselves.
	 */
	public List<LivePoll> getGroupPolls() {
		Integer p = getGroupPosition();
		if (p == null) {
			return Collections.singletonList(this);
		}

		LivePoll partner = getGroupPartner();
		if (partner == null) {
			return Collections.singletonList(this);
		}

		List<LivePoll> result = new ArrayList<>(2);
		switch (p) {
		case 1:
			result.add(this);
			result.add(partner);
			break;
		case 2:
			result.add(partner);
			result.add(this);
			break;
		}
		return result;
	}
	
	public List<Integer> getAnswers() {
		return answers;
	}
	
	public int getId() {
		return id;
	}
	
	public int getNumUsers() {
		return numUsers;
	}
	
	public List<String> getOptions() {
		return options;
	}
	
	public LivePoll getGroupPartner() {
		Context c = Controller.getApplication();
		Integer p = getGroupPosition();
		Cursor gc  = null;
		if (p == null) {
			return null;
		} else {
			switch (p) {
			case 1:
				// As lead, it looks for another poll whose group_id equals its own; only the first
				// row is used. The loader is called directly rather than through a LoaderManager.
				gc = getGroupPollsLoader(c, groupId).loadInBackground();
				break;
			case 2:
				// As a member, the lead is the poll whose _id equals this poll's groupId.
				gc = getPollByIdLoader(c, groupId).loadInBackground();
				break;
			}
		}
		// An empty result closes the cursor and reports no partner.
		if (!gc.moveToFirst()) {
			gc.close();
			return null;
		}
		LivePoll result = new LivePoll(gc);
		gc.close();
		return result;
	}
	
	public String getPvalue() {
		return pvalue;
	}
}
