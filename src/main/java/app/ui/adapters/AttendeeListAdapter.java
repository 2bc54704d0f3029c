/*
 * Shows live-stream chat messages from a cursor as message rows, optionally preceded by a header
 * built from a parent message plus a reply count. With a header set, getCount adds one, position 0
 * builds a new header container, and later positions shift down by one into the cursor. Rows under
 * a header hide their reply action. bindAttendee is static and fills author name, time, avatar,
 * body and reply action for one ChatMessage into any message row view. The header is rebuilt on
 * every request and is never handed to the base adapter.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.LiveStreamMessage;
import app.fragments.LiveStreamFragment;
import app.messages.ChatMessage;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.DateUtil;
import app.util.ImageUtil;
import app.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttendeeListAdapter extends CursorAdapter {

    /**
     * Each instance keeps the listener passed to its own constructor.
     */
    private LiveStreamFragment.IndexCallback onActionListener;
    /**
     * Passed to the reply-count query for each message row.
     */
    private final String filter;
    /**
     * Null means no header row; set through setHeader.
     */
    private ChatMessage header;
    /**
     * The header is inflated and bound with this application context rather than the context the
     * list passes in.
     */
    private Context appContext;

    public AttendeeListAdapter(Context context, Fragment fragment, String filter, LiveStreamFragment.IndexCallback onActionListener) {
        // Starts without a cursor and with auto-requery enabled; rows appear once a cursor is
        // swapped or changed in.
        super(context, null, true);

        this.filter = filter;
        this.onActionListener = onActionListener;
        this.header = null;
        
        Activity activity = fragment.getActivity();
        // The fragment must be attached, otherwise getActivity returns null and this line throws.
        appContext = activity.getApplicationContext();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutIds.liveMessageRow, parent, false);
    }

    /**
     * Returns the view untouched when context is null. position is the value later passed to the
     * reply listener; the header uses -1 with the action hidden.
     */
    public static View bindAttendee(ChatMessage data, View view, Context context, String filter, boolean hideAction, LiveStreamFragment.IndexCallback onActionListener, int position) {

        if (context == null) {
            return view;
        }

        final Attendee attendee = new Attendee(data.getId());

        // Message rows carry a Long tag, so getView treats them as reusable; only the header
        // container carries Boolean.TRUE.
        view.setTag(Long.valueOf(attendee.getVersion()));

        final TextView name = view.findViewById(ResourceIds.messageAuthor);
        name.setTextColor(Theme.getColor(context, ColorResIds.liveMessageHeaderText));
        final String displayName = nameFor(data, attendee);
        name.setText(displayName);

        final TextView titleView = view.findViewById(ResourceIds.messageTitle);
        titleView.setTextColor(Theme.getColor(context, ColorResIds.liveMessageHeaderText));

        final TextView whenView = view.findViewById(ResourceIds.messageTime);

        // If a timestamp exists but fails to parse, the time view is not set and keeps whatever
        // text the view already had.
        if (data.hasTimestamp()) {
            final Date when = DateUtil.parseUtc(data.getTimestamp());
            if (when != null) {
                String locale = AppConfig.sessionLiveMessageLocale();
                // A configured locale string is used as the language code; with none, the device
                // default applies.
                final Locale messageLocale = locale == null ? Locale.getDefault() : new Locale(locale);
                final SimpleDateFormat sdf = new SimpleDateFormat(AppConfig.sessionLiveMessageDateFormat(), messageLocale);
                // The formatter takes the message time as its base, DAYS as its limit and the
                // configured date pattern, and is then asked to format the current time.
                final RelativeDateFormatter rdf = new RelativeDateFormatter.Builder().setDateFormat(sdf).setLimit(RelativeDateFormatter.RelativeUnit.DAYS).setBaseTime(when.getTime()).build();
                whenView.setText(rdf.format(System.currentTimeMillis()));
            }
        } else {
            whenView.setText(StringRes.messageTimeMissing);
        }

        bindAvatar(data, view, context, attendee);

        // body
        final TextView messageView = view.findViewById(ResourceIds.messageBody);
        messageView.setTextColor(Theme.getColor(context, ColorResIds.liveMessageBodyText));
        messageView.setText(data.getMessage());

        // actions
        bindActions(data, view, context, filter, hideAction, onActionListener, position);

        return view;
    }

    /**
     * Anonymous is checked first, so an anonymous moderator message still shows the anonymous
     * name.
     */
    private static String nameFor(ChatMessage data, Attendee attendee) {
        if (data.isAnonymous()) {
            return SemanticsStrings.streamAnonymousName();
        } else if (data.getModerationStatus() == LiveStreamMessage.ModerationStatus.MODERATOR) {
            return SemanticsStrings.streamModeratorName();
        } else {
            return attendee.name();
        }
    }

    private static void onAttendeeClick(final Attendee attendee, View view) {
        Attendee.openAttendee(attendee.getVersion());
    }

    /**
     * The listener must be non-null here; the header passes null but also hides the action, so
     * this is never reached for it.
     */
    private static void onActionClick(LiveStreamFragment.IndexCallback onActionListener, int position, View view) {
        onActionListener.onIndexSelected(position);
    }

    /**
     * Anonymous and moderator avatars clear any click listener a recycled row may still carry. For
     * ordinary messages, setOnClickListener makes the avatar clickable again.
     */
    private static void bindAvatar(ChatMessage data, View view, Context context, Attendee attendee) {
        final ImageView avatar = view.findViewById(ResourceIds.messageAvatar);
        if (data.isAnonymous()) {
            avatar.setImageDrawable(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else if (data.getModerationStatus() == LiveStreamMessage.ModerationStatus.MODERATOR) {
            avatar.setImageResource(DrawableResIds.moderatorAvatar);
            avatar.setOnClickListener(null);
            avatar.setClickable(false);
        } else {
            ImageUtil.ImageRequest.createFromString(avatar, attendee.getPictureUrl()).setPlaceholderSpec(ViewUtil.PlaceholderType.ATTENDEE).load();
            avatar.setOnClickListener(v -> AttendeeListAdapter.onAttendeeClick(attendee, v));
        }
    }

    /**
     * The reply count comes from a loader run directly on the calling thread; its cursor is closed
     * right after counting, for example three replies set the text to "3".
     */
    private static void bindActions(ChatMessage data, View view, Context context, String filter, boolean hideAction, LiveStreamFragment.IndexCallback onActionListener, int position) {
        if (hideAction) {
            view.findViewById(ResourceIds.messageReplies).setVisibility(View.GONE);
        } else {
            view.findViewById(ResourceIds.messageReplies).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds.messageReplies).setOnClickListener(v -> AttendeeListAdapter.onActionClick(onActionListener, position, v));
            final TextView childrenCount = view.findViewById(ResourceIds.messageReplyCount);
            final Cursor cursor = LiveStreamMessage.getMessagesByOriginLoader(context, filter, data.getOrigin()).loadInBackground();
            childrenCount.setText(String.valueOf(cursor.getCount()));
            cursor.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // hideAction is true whenever a header is set, so replies shown under a parent message get
        // no reply button. The position passed is the cursor position, not the list position.
        AttendeeListAdapter.bindAttendee(new ChatMessage(cursor), view, context, filter, (header != null), onActionListener, cursor.getPosition());
    }

    @Override
    public int getCount() {
        // One extra row for the header; with 5 replies and a header the list shows 6 rows.
        return header != null
                ? super.getCount() + 1
                : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the header row is never recycled
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(Boolean.TRUE)) {
            convertView = null;
        }


        if (header != null) {
            if (position == 0) {
                final View headerBinder = LayoutInflater.from(appContext).inflate(LayoutIds.liveMessageRow, parent, false);
                // The parent message is bound with actions hidden, a null listener and position
                // -1.
                AttendeeListAdapter.bindAttendee(header, headerBinder, appContext, filter, true, null, -1);

                final View headerView = LayoutInflater.from(appContext).inflate(LayoutIds.liveMessageRepliesHeader, parent, false);
                final Cursor cursor = getCursor();
                // With no cursor the count is 0 and the plural resource picks its zero-quantity
                // form.
                final int amt = cursor != null ? cursor.getCount() : 0;
                final TextView childrenCount = headerView.findViewById(ResourceIds.messageReplyCount);
                childrenCount.setText(appContext.getResources().getQuantityString(PluralRes.liveMessageReplies, amt, amt));
                final LinearLayout view = new LinearLayout(appContext);
                view.setOrientation(LinearLayout.VERTICAL);
                view.addView(headerBinder);
                view.addView(headerView);
                view.setTag(Boolean.TRUE);

                return view;
            } else {
                // List position 1 maps to cursor row 0, and so on.
                return super.getView(position - 1, convertView, parent);
            }
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the list reflects a new header only after the next
     * refresh.
     */
    public void setHeader(ChatMessage header) {
        this.header = header;
    }


}
