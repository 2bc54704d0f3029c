package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.data2.DirectMessages;
import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.adapters.BaseRowAdapter;
import app.ui.adapters.ItemRowAdapter;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.services.AttendeeMessagingApi;

import com.squareup.otto.Subscribe;

/**
 * Fragment that shows the overview of individual and group messages sent between two
 * or more attendees.
 *
 */
public class DirectMessagesFragment extends MessageListFragment {

    // the title view
    private TextView titleView;

    /**
     * Checks the nav for {@link app.events2.Nav#getSerial()} which
     * should parse into an int and should represent the attendee id
     * that displays all the messages this attendee has received for
     * all messages.
     */
    private int getUserId() {

        // The serial must parse as an int, otherwise parseInt throws. A missing nav or an empty
        // serial gives -1, meaning all messages.
        Nav nav = getNavigation();
        if (nav != null) {

            String id = nav.getSerial();
            if (AndroidUtils.hasText(id)) {
                return Integer.parseInt(id);
            }
        }

        // all messages
        return -1;
    }

    /**
     * Open a message single conversation
     * @param attendeeId the attendee id to open up the conversation for
     */
    public static void openConversation(long attendeeId) {
        // The long id is stored as text and read back as an int by getUserId, so it must fit in an
        // int.
        Nav nav = new Nav("/messages");
        nav.setSerial(Long.toString(attendeeId));

        // navigate
        ReplaceInfoUtil.postInfo(nav);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // dao with messages
        return DirectMessages.getThread(getSafeContext(), getUserId());
    }

    @Override
    protected void onPostActivityCreated(Bundle savedInstanceState) {
        super.onPostActivityCreated(savedInstanceState);

        // get attendee id
        int id = getUserId();

        // the attendee
        Attendee attendee = new Attendee(id);

        // update title based on screen type
        String title = attendee.name();
        // With an action-bar title, the inline title view is hidden so the name is not shown
        // twice.
        if (showsTitleInActionBar()) {
            getTitleBar().setTitle(title);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        // check for message
        Nav nav = getNavigation();
        if (nav != null) {

            // A message carried in the nav is sent as soon as the screen is set up.
            String message = nav.getMessage();
            if (!TextUtils.isEmpty(message)) {

                // and post
                sendAndRefresh(message);
            }
        }
    }

    @Override
    protected BaseRowAdapter createAdapter() {
        return new ItemRowAdapter(this);
    }

    @Override
    protected int getEmptyErrorResId() {
        return StringRes.noMessages;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }


    /**
     * Listen to when new message subscriptions have been received - possibly for the
     * user we're showing conversation for
     */
    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent e) {

        // current id
        int attendeeId = getUserId();

        // see if that affect us
        if (attendeeId == -1 || e.senderIds.contains(attendeeId)) {
            // restart the loader
            restartLoader();
        }
    }

    /**
     * When a message is sent, it should appear on the list
     */
    @Subscribe
    public void onPendingDirectMessageSent(AttendeeMessagingApi.SyncCompleteEvent e) {
        // Any completed sync reloads, whichever conversation it belonged to.
        restartLoader();
    }

    @Override
    public void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);

        // title
        titleView = (TextView) v.findViewById(ResourceIds.titleText);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // get attendee id
        int attendeeId = getUserId();

        // make sure we tell the message server that we've read the messages
        AttendeeMessagingApi.getInstance().markRead(getSafeContext(), attendeeId);
    }

    @Override
    protected void postMessage(String message) {

        // the attendee id we're messaging
        int attendeeId = getUserId();

        // insert
        DirectMessages.insertOutgoing(attendeeId, message);
    }

    @Override
    protected void refreshData() {
        AttendeeMessagingApi.getInstance().syncDirectMessages(getSafeContext());
    }

    protected int getLayoutId() {
        return LayoutIds.directMessages;
    }

    @Override
    public boolean usesEventBus() {
        // The @Subscribe handlers above rely on this opt-in to the event bus.
        return true;
    }
}
