package app.detail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.items.FragmentRefProvider;
import app.navigation.LazyItem;
import app.social.types.ContentKind;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.util.ViewUtil;

import bus.EventBus;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.SessionLiveSync;

import tasks.TaskWrapper;

/**
 * A row of a session's details that leads to one kind of its live content (messages or polls):
 * the content's icon, title and count. A tap opens the content's screen for the session, or the
 * login first while no attendee is signed in; the row is rebuilt when one signs in.
 */
public abstract class ItemSection extends BaseCardSection implements LazyItem {

    private ViewGroup container;

    public ItemSection(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    /** The kind of live content the row leads to. */
    protected abstract ContentKind getSectionType();

    /** The id the row takes, so the screen can find it. */
    protected abstract int getTitleRes();

    protected abstract int getIconRes();

    /** The row's title while no attendee is signed in. */
    protected abstract String getTitleText();

    /** A new screen of the content; it reads the session from its "details_session_id" argument. */
    protected abstract Fragment createFragment();

    @Override
    protected View createView(ViewGroup parent) {
        container = new FrameLayout(getContext());
        bindRow();
        return container;
    }

    private void bindRow() {
        if (container == null) {
            return;
        }
        final boolean signedIn = AttendeeService.getInstance().isAuthenticated();
        final int count = signedIn ? SessionLiveSync.getInstance().getCount(model, getSectionType()) : 0;
        final View row = ViewUtil.RowBuilder.create(getContext(), signedIn ? title : getTitleText())
                .setSubtitle(count > 0 ? String.valueOf(count) : null)
                .setIconRes(getIconRes())
                .setClickListener(this::onRowClick)
                .build();
        row.setId(getTitleRes());
        container.removeAllViews();
        container.addView(row);
    }

    private void onRowClick(View view) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!AttendeeService.getInstance().isAuthenticated()) {
            AttendeeService.getInstance().presentLogin(activity, success -> AndroidUtils.runOnMainThread(this::bindRow));
            return;
        }
        final Fragment fragment = createFragment();
        final Bundle args = new Bundle();
        args.putString("details_session_id", SessionLiveSync.sessionKey(model));
        fragment.setArguments(args);
        EventBus.post(new TaskWrapper(fragment, LinkMode.SLAVE));
    }

    /** The attendee's data was downloaded. */
    public void onAttendeeDbDownload(AttendeeService.ProfileEvent pe) {
        AndroidUtils.runOnMainThread(this::bindRow);
    }

    /** An attendee signed in. */
    public void onAttendeeLogin(AttendeeService.LoginEvent le) {
        AndroidUtils.runOnMainThread(this::bindRow);
    }

    /** The row shows its title itself, with no header above it. */
    @Override
    public boolean isHeader() {
        return false;
    }

    @Override
    public void onStart() {
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }
}
