/*
 * Shows the live message stream for one session: a list filled by a cursor loader, a compose field
 * and a bottom bar. onCreateView picks one of three layouts depending on whether streaming is
 * enabled and whether the computed start time has passed, and onViewCreated wires the list only
 * when the inflated layout contains it. refreshStream hands a sync to the disk pool; a periodic
 * subscription started in onResume and disposed in onPause repeats it, while bus events for the
 * same session restart the loader or stop the spinner. Selecting a message switches to thread
 * mode: parentMessage becomes non-null, the loader queries by origin, the bottom bar hides and the
 * compose view shows, and back press reverts all of this. The static sharedParentMessage and
 * sharedParentSessionId carry the open thread across fragment instances, and onCreate drops them
 * when the session differs.
 */
package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.BottomBarItem;
import com.selbero.azimov.services.SessionLiveSync;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.FooterScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import app.core.ThreadPools;

import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;
import app.util.SessionConfig;

import io.reactivex.disposables.Disposable;

import app.navigation.NavigationHost;

import app.config.SemanticsStrings;

import app.messages.ChatMessage;

import com.squareup.otto.Subscribe;

import app.events2.Nav;

import app.res.R;

import app.data2.LiveStreamMessage;

import app.ui.adapters.AttendeeListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LiveStreamFragment extends NavigableFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, NavigationHost {

    /**
     * Read in onResume to decide whether periodic refresh should start again. Subscribing sets it.
     */
    private boolean shouldSubscribe = true;

    /**
     * Set by sendComposedText and consumed by the next onLoadFinished, which jumps to the last row
     * and clears it, so only the first load after a send scrolls.
     */
    private boolean scrollToEnd = false;

    // view holder
    public SwipeRefreshListView streamList;
    /**
     * contentView and progressView are swapped by setContentVisibility, one fading in as the other
     * fades out.
     */
    private View contentView;
    private View progressView;
    /**
     * Registered as the list's empty view in setupEmptyView; setContentVisibility also forces it,
     * so it stays hidden while the progress view is shown.
     */
    private View emptyView;

    // refresher
    private Disposable refreshSubscription = null;

    // adapter
    private AttendeeListAdapter adapter;

    // bottom bar
    private BottomBarView bottomBar;

    // parent message: root of the chat if we are replying to that
    private ChatMessage parentMessage;

    // parent message that will be displayed when resuming
    public static ChatMessage sharedParentMessage;

    // session of the shared parent message, when set from this fragment
    private static String sharedParentSessionId;

    // compose view
    private View composeView;

    // ID of the session that we are commenting on
    private String sessionId;

    // underling session
    private DataObject session;

    // data
    private boolean isContentShown;

    /**
     * Only setDisabled call in this class, so once the session has ended pull-to-refresh stays off
     * for this view.
     */
    private void disableRefresh() {
        // swipe refreshes disabled
        streamList.setDisabled(true);
    }

    /**
     * Reached from onViewCreated when the view is built after the close time, and from sendMessage
     * when a send is attempted after it.
     */
    private void showSessionEnded() {
        // disable refresh
        disableRefresh();

        // hide bottom bar
        hideBottomBar();

        // show stream ended footer
        showStreamFooter();
    }

    /**
     * Resolves the session from SessionLiveSync by id on first use and caches it; a null result is
     * not cached, so the lookup is retried on the next call.
     */
    private DataObject getSession() {
        if (session == null) {
            session = SessionLiveSync.sessionFromKey(getSessionId());
        }

        return session;
    }


    /**
     * Reads "details_session_id" from the fragment arguments once and caches it; arguments must be
     * set before the first call.
     */
    private String getSessionId() {
        if (sessionId == null) {
            Bundle args = getArguments();
            sessionId = args.getString("details_session_id");
        }

        return sessionId;
    }

    /**
     * Start of the live window is the stop date minus SessionConfig.getSessionLiveStart, in
     * milliseconds. Example: stop at 1,000,000 with an offset of 600,000 gives 400,000. A
     * non-Event session returns 0, and a missing stop date gives the negative offset, so in both
     * cases hasStarted is true.
     */
    private long getSessionStartMillis() {
        DataObject dataObject = getSession();

        if (!(dataObject instanceof Event)) {
            return 0L;
        }

        Event event = (Event) dataObject;
        Date stopDate = event.getStopDate();
        return ( stopDate == null ? 0L : stopDate.getTime() ) - SessionConfig.getSessionLiveStart();
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * The end check runs first, so a message typed after the close time is never stored. With a
     * thread open the parent's origin is passed, making the new message a reply in that thread.
     * refreshStream syncs in the background while restartLoader re-queries locally, so the stored
     * row can appear without waiting for the sync event.
     */
    protected void sendMessage(String message) {
        if (isSessionEnded()) {
            showSessionEnded();
            return;
        }

        // reply to the selected parent message, if any
        String parentId = parentMessage == null ? null : parentMessage.getOrigin();

        // add the message and update the feed
        LiveStreamMessage.addStreamMessage(getSessionId(),
                message,
                LiveStreamMessage.StreamType.MESSAGE,
                parentId,
                false);

        // refresh
        refreshStream();

        // restart cursor
        restartLoader();
    }

    /**
     * The stream closes SessionConfig.getSessionLiveClose milliseconds after the stop date.
     * Example: stop at 1,000,000 with a close offset of 300,000 ends the session once now exceeds
     * 1,300,000. A non-Event session never ends; with no stop date the close time is the offset
     * counted from the epoch.
     */
    private boolean isSessionEnded() {
        DataObject dataObject = getSession();
        if (!(dataObject instanceof Event)) {
            return false;
        }

        Event event = (Event) dataObject;
        long now = System.currentTimeMillis();
        Date stopDate = event.getStopDate();
        long step = (stopDate == null ? 0 : stopDate.getTime()) + SessionConfig.getSessionLiveClose();
        return now > step;
    }

    private boolean isNotSubscribed() {
        return refreshSubscription == null;
    }

    /**
     * Inclusive: a start time equal to the current time counts as started.
     */
    private boolean hasStarted(long startMillis) {
        return System.currentTimeMillis() >= startMillis;
    }

    /**
     * Decides in onCreateView and onViewCreated whether the full stream layout is used at all.
     */
    private boolean isConnected() {
        return SessionLiveSync.isStreamEnabled(getSafeContext());
    }

    /**
     * Click target of the bottom bar button; posts a navigation event for the compose route
     * carrying this session id.
     */
    private void openComposer() {
        final Nav event = new Nav("/session_live_stream_compose");
        event.setSessionId(getSessionId());
        ReplaceInfoUtil.postInfoWithFlag(event, true);
    }

    /**
     * Returns when there is no view yet. Uses composeView, so it must run after composeView is
     * assigned, as onViewCreated does. Existing buttons are removed first so repeated setup does
     * not stack them.
     */
    private void setupBottomBar() {
        View rootView = this.getView();
        if (rootView == null) {
            return;
        }


        Context context = getSafeContext();
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        bottomBar.removeAllButtons();

        // color the compose bar
        Integer primaryActionButtonBg = Theme.getColorByName(Controller.getAppContext(),
                "session_live_stream_compose_bgColor",
                true);
        composeView.setBackgroundColor(primaryActionButtonBg);

        // add the compose button
        String title = getString(R.string.session_live_stream_compose_btn);
        Drawable icon = Theme.DrawableBuilder.of(context)
                .setDefaultResource(R.drawable.ic_attendee_comment)
                .build();

        int colorOfIcons = Theme.ColorBuilder.of(context)
                .setDefaultResource(R.color.accent_color_light)
                .resolveColorOrDefault();

        // The built item is bound to the bar through setBarView and is not kept by this fragment.
        new BottomBarItem.BarItemBuilder(title, icon)
                .setTint(colorOfIcons)
                .setClickAction(this::openComposer)
                .setBarView(this.bottomBar)
                .build();
    }

    /**
     * Reuses the placeholder layout with the no-messages texts; it is inflated without attaching,
     * and the list shows it when the adapter has no rows.
     */
    private void setupEmptyView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getSafeContext());
        emptyView = inflater.inflate(R.layout.x_item_session_connected, container, false);

        ((ImageView) emptyView.findViewById(R.id.image))
                .setImageResource(R.drawable.poster_session_live_stream_available);
        ((TextView) emptyView.findViewById(R.id.label))
                .setText(R.string.x_session_stream_live_no_message_title);
        ((TextView) emptyView.findViewById(R.id.desc))
                .setText(R.string.x_session_stream_live_no_message_desc);

        streamList.setEmptyView(emptyView);
    }

    /**
     * The keyboard send action and the send button both lead to sendComposedText with the same
     * input field.
     */
    private void setupComposeInput(ViewGroup container) {
        EditText composeInput = container.findViewById(R.id.live_stream_compose_input);
        composeInput.setOnEditorActionListener((v, actionId, event) -> this.onComposeAction(composeInput, v, actionId, event));

        // add send button
        container.findViewById(R.id.live_stream_compose_send)
                .setOnClickListener(view -> LiveStreamFragment.this.onSendClick(composeInput, view));
    }

    private boolean onComposeAction(EditText composeInput,
                                    TextView v,
                                    int actionId,
                                    KeyEvent event) {
        // Only the send action is consumed; returning false for others leaves them to the default
        // editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            LiveStreamFragment.this.sendComposedText(composeInput);
            return true;
        }

        return false;
    }

    private void onSendClick(EditText composeInput, View view) {
        sendComposedText(composeInput);
    }

    /**
     * Taps are ignored while a thread is open, so a reply cannot be started from inside a thread.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // reply is disabled if showing threads
        if (parentMessage != null) {
            return;
        }

        selectMessage(position);
    }

    /**
     * Callback handed to the adapter; focuses the input and shows the keyboard before opening the
     * thread. Returns when the view is gone.
     */
    private void onAdapterItemSelected(int position) {
        View view = this.getView();
        if (view == null) {
            return;
        }

        // focus and show keyboard
        EditText composeInput = view.findViewById(R.id.live_stream_compose_input);
        composeInput.requestFocus();
        AndroidUtils.showKeyboard(getActivity(), composeInput);

        // then select the message
        selectMessage(position);
    }

    /**
     * Static and fed only captured values, so the task on the disk pool reads no fragment state.
     */
    private static void dispatchSessionEvent(Context context,
                                             String sessionId) {
        SessionLiveSync.getInstance()
                .syncStreamMessages(
                        context,
                        sessionId
                );
    }

    /**
     * Always loader id 0 with no arguments; restarting discards the old loader so onCreateLoader
     * runs again and picks its query from the current parentMessage.
     */
    private void restartLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(LiveStreamFragment.this);
        loaderManager.restartLoader(0,
                null,
                LiveStreamFragment.this);
    }

    /**
     * Installs the footer scroll listener that moves the bottom bar with scrolling, offset by the
     * floating button padding; it is installed on each load in main mode and cleared in thread
     * mode.
     */
    private void attachScrollListener() {
        // scroll hider
        int padding = getResources().getDimensionPixelSize(R.dimen.floating_button_bottom_padding);
        streamList.getListView()
                .setOnScrollListener(new FooterScrollListener(FooterScrollListener.Anchor.FOOTER,
                        null,
                        0,
                        this.bottomBar,
                        padding));
    }

    /**
     * Returns when the view is gone, so the ended footer is only shown on a live view.
     */
    private void showStreamFooter() {
        View parentView = this.getView();
        if (parentView == null) {
            return;
        }

        parentView.findViewById(R.id.live_stream_footer)
                .setVisibility(View.VISIBLE);
    }

    /**
     * The adapter's item at the position is a Cursor that ChatMessage reads the row from. The
     * message is also stored statically with its session id so the thread can be restored by a
     * later instance and dropped for another session.
     */
    private void selectMessage(int position) {
        if (this.getView() == null) {
            return;
        }

        Cursor item = (Cursor) adapter.getItem(position);
        parentMessage = new ChatMessage(item);
        sharedParentMessage = parentMessage;
        sharedParentSessionId = getSessionId();

        // set the view and remove scroll listener
        adapter.setHeader(parentMessage);
        ListView listView = streamList.getListView();
        // Scrolls to the first row after the header, which now shows the parent message.
        listView.setSelectionAfterHeaderView();
        // Removing the listener keeps scrolling from showing the bottom bar while a thread is
        // open.
        listView.setOnScrollListener(null);
        bottomBar.setVisibility(View.GONE);
        composeView.setVisibility(View.VISIBLE);

        // restart the loader: this will change the adapter contents
        restartLoader();
    }

    /**
     * The null check keeps repeated onResume calls from scheduling twice. The period comes from
     * SessionConfig in milliseconds and the first run waits one full period; each run only hands a
     * sync to the disk pool.
     */
    private void subscribeToStream() {
        if (isNotSubscribed()) {
            shouldSubscribe = true;

            long period = SessionConfig.getStreamUpdateFrequency();
            refreshSubscription = ThreadPools.getComputationPool()
                    .getScheduler()
                    .schedulePeriodicallyDirect(
                            LiveStreamFragment.this::refreshStream,
                            period,
                            period,
                            TimeUnit.MILLISECONDS
                    );
        }
    }

    /**
     * Nulling the handle after dispose lets subscribeToStream schedule again on the next resume.
     */
    private void unsubscribeFromStream() {
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
            refreshSubscription = null;
        }
    }

    /**
     * Whitespace-only input counts as empty: "   " trims to "" and sets an error on the field,
     * leaving its text unchanged.
     */
    private void sendComposedText(EditText editText) {
        String text = editText.getText().toString().trim();

        // The emptiness check runs on the trimmed text.
        if (TextUtils.isEmpty(text)) {
            editText.setError(getString(R.string.live_stream_empty_error));
            return;
        }

        // hide keyboard
        View rootView = getView();
        if (rootView != null) {
            AndroidUtils.hideKeyboardFromToken(getActivity(), rootView.getWindowToken());
        }

        // reset text
        editText.setText("");

        // then send message
        sendMessage(text.trim());

        // scroll to the end when the next load finishes
        scrollToEnd = true;
    }

    /**
     * Refresh the stream
     */
    private void refreshStream() {
        // Called from pull-to-refresh, sending, setup and the periodic scheduler thread. Returns
        // quietly when the fragment is detached or has no session id.
        final Context context = getContext();
        final String sessionId = getSessionId();

        if (context == null || TextUtils.isEmpty(sessionId)) {
            return;
        }

        ThreadPools.getDiskPool()
                .executeRunnable(() -> LiveStreamFragment.dispatchSessionEvent(context, sessionId));
    }

    @Override
    public boolean isRegisteredOnResume() {
        return true;
    }

    /**
     * Clears the adapter's cursor so it keeps no reference to the reset one; the null check covers
     * a fragment whose list was never wired.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Main mode loads all messages for the session; thread mode loads only those sharing the
     * parent's origin.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return parentMessage == null ?
                LiveStreamMessage.getMessagesLoader(getSafeContext(), getSessionId()) :
                LiveStreamMessage.getMessagesByOriginLoader(getSafeContext(),
                        getSessionId(),
                        parentMessage.getOrigin());
    }

    /**
     * Back is consumed only while both the local and the shared parent are set; it clears the
     * thread state, restores the bottom bar, hides the compose view and reloads. Otherwise false
     * leaves back handling to the host.
     */
    @Override
    public boolean handleBackPressed() {
        if (parentMessage != null && sharedParentMessage != null) {
            // return to normal view
            parentMessage = null;
            sharedParentMessage = null;
            sharedParentSessionId = null;
            adapter.setHeader(null);
            streamList.getListView().setSelectionAfterHeaderView();
            bottomBar.setVisibility(View.VISIBLE);
            composeView.setVisibility(View.GONE);
            restartLoader();
            return true;
        }

        return false;
    }

    /**
     * Runs for every load, so the spinner is stopped and content shown after each restart.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        streamList.setRefreshing(false);
        this.showContentAnimated(true);

        if (scrollToEnd) {
            streamList.setSelection(streamList.getCount() - 1);
            scrollToEnd = false;
        }

        // add scroll listener to show / hide the bottom bar
        // when not showing threads
        if (parentMessage == null) {
            // Re-attached on each main-mode load because selectMessage and onResume remove it.
            this.attachScrollListener();
        }
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    /**
     * Animated variant used once data has loaded.
     */
    public void showContentAnimated(boolean show) {
        setContentVisibility(show, true);
    }

    /**
     * The saved thread is restored first and a shared thread for the same session then overrides
     * it. Example: saved thread A and shared thread B for this session leave B open; a shared
     * thread for another session is discarded and A stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null
                && savedInstanceState.containsKey("ARG_PARENT_MESSAGE")) {
            parentMessage = (ChatMessage) savedInstanceState.getSerializable(
                    "ARG_PARENT_MESSAGE");
        }

        // drop a shared parent message that belongs to another session
        if (sharedParentMessage != null && sharedParentSessionId != null
                && !sharedParentSessionId.equals(getSessionId())) {
            sharedParentMessage = null;
            sharedParentSessionId = null;
        }

        // set parent message from shared
        if (sharedParentMessage != null) {
            parentMessage = sharedParentMessage;
        }
    }

    /**
     * The parent is stored even when null, so a restore finds the key and leaves parentMessage
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the selected message so we can open it on restore
        outState.putSerializable("ARG_PARENT_MESSAGE", parentMessage);
        super.onSaveInstanceState(outState);
    }

    /**
     * Three outcomes: streaming disabled gives a permission notice, not yet started gives a notice
     * with the start time, otherwise the stream layout. When the inflated layout has no
     * swipe_refresh_list, onViewCreated stops early.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isConnected = isConnected();
        if (!isConnected) {
            View view = inflater.inflate(R.layout.x_item_session_connected,
                    container,
                    false);
            ((ImageView) view.findViewById(R.id.image))
                    .setImageResource(R.drawable.poster_session_live_stream_available);
            ((TextView) view.findViewById(R.id.label))
                    .setText(SemanticsStrings.sessionLiveStreamPermission());
            view.findViewById(R.id.desc).setVisibility(View.GONE);

            return view;
        }

        // not available if not started
        long sessionStart = getSessionStartMillis();
        if (!hasStarted(sessionStart)) {
            View view = inflater.inflate(R.layout.x_item_session_connected,
                    container,
                    false);
            ((ImageView) view.findViewById(R.id.image))
                    .setImageResource(R.drawable.poster_session_live_stream_available);
            ((TextView) view.findViewById(R.id.label))
                    .setText(SemanticsStrings.sessionLiveStreamNotOpenedYetTitle());
            // Formatted with short date and time styles in the default locale; a start of 0 never
            // reaches here because hasStarted is then true.
            String timeLocalized = SimpleDateFormat
                    .getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                    .format(new Date(sessionStart));
            ((TextView) view.findViewById(R.id.desc))
                    .setText(getString(R.string.x_session_live_stream_not_opened_desc, timeLocalized));
            return view;
        }

        // base view
        return inflater.inflate(R.layout.x_frag_session_stream_header,
                container,
                false);
    }


    /**
     * Bus handler; only events for this session re-query the local messages.
     */
    @Subscribe
    public void onNewStreamMessageReceived(SessionLiveSync.MessagesSyncEvent event) {
        if (getSessionId().equals(event.sessionId)) {
            restartLoader();
        }
    }

    /**
     * Disposed before super.onPause so no periodic sync runs while paused.
     */
    @Override
    public void onPause() {
        // stop refresh
        unsubscribeFromStream();
        super.onPause();
    }

    /**
     * Reapplies thread mode from the shared parent, which may have been set while this fragment
     * was paused. Requires the adapter, so it only acts when the stream layout was wired.
     */
    @Override
    public void onResume() {
        super.onResume();

        // subscribe to refreshes if not paused
        if (shouldSubscribe) {
            subscribeToStream();
        }

        // resume the correct view
        if (sharedParentMessage != null && adapter != null) {
            // set the view and remove scroll listener
            adapter.setHeader(sharedParentMessage);
            ListView listView = streamList.getListView();
            listView.setSelectionAfterHeaderView();
            listView.setOnScrollListener(null);
            bottomBar.setVisibility(View.GONE);
            composeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the refresh spinner for this session's sync; the null check covers placeholder layouts
     * where the list was never found.
     */
    @Subscribe
    public void onStreamMessageSynced(SessionLiveSync.StreamSyncEvent event) {
        if (getSessionId().equals(event.sessionId) && streamList != null) {
            streamList.setRefreshing(false);
        }
    }

    /**
     * Returns early on placeholder layouts. composeView is assigned before setupBottomBar because
     * that method colors it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup container = (ViewGroup) view;
        streamList = container.findViewById(R.id.swipe_refresh_list);
        if (streamList == null) {
            return;
        }

        // change the divider
        streamList.getListView()
                .setDivider(new ColorDrawable(ContextCompat.getColor(getContext(),
                R.color.default_background)));
        streamList.getListView()
                .setDividerHeight(AndroidUtils.dipToPixels(6));

        // pull to refresh enabled
        streamList.setOnRefreshListener(
                () -> LiveStreamFragment.this.refreshStream());

        // on click listeners
        streamList.setOnItemClickListener(
                (parent, view1, position, id) -> LiveStreamFragment.this.onItemClick(parent, view1, position, id));

        // views
        contentView = container.findViewById(R.id.list_container);
        progressView = container.findViewById(R.id.progress);

        adapter = new AttendeeListAdapter(getActivity(),
                this,
                getSessionId(),
                LiveStreamFragment.this::onAdapterItemSelected);
        streamList.setAdapter(adapter);

        // compose view bottom bar
        composeView = view.findViewById(R.id.stream_compose_view);

        // setup bottom bar
        setupBottomBar();

        // setup compose input
        setupComposeInput(container);

        // setup empty view
        setupEmptyView(container);

        // sync and load the messages once the stream has started
        if (isConnected() && hasStarted(getSessionStartMillis())) {
            refreshStream();

            if (isSessionEnded()) {
                showSessionEnded();
            }

            restartLoader();
        }

        // With isContentShown starting false this call stops at the guard, so the views keep the
        // visibility the layout declares until the first load shows content.
        showContentAnimated(false);
    }

    /**
     * Returns when the state is unchanged, so repeated loads do not replay the animations. Hidden
     * content is INVISIBLE rather than GONE, keeping its layout space.
     */
    public void setContentVisibility(boolean show, boolean animate) {
        if (isContentShown == show) {
            return;
        }
        isContentShown = show;
        if (show) {
            if (animate) {
                progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                contentView.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }
            progressView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressView.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            }
            progressView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Single-method callback that reports a selected index.
     */
    public interface IndexCallback {
        void onIndexSelected(int index);
    }
}
