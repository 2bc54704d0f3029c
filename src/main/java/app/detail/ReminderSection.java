/*
 * Shows a reminder row whose label reads add or edit, depending on whether the event or any
 * related entry already has a reminder or calendar entry. Creating the view starts a disk-pool
 * task that reads the event cursor, keeps entries for events that allow favorites, and posts the
 * list and then a label refresh to the main thread. A click needs the calendar write permission.
 * With it, more than one entry opens a chooser with per-entry icons, otherwise the reminder picker
 * opens for this event. Reminder and calendar events from the bus, received between onStart and
 * onStop, update the entries and label.
 */
package app.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.CursorLoader;

import com.squareup.otto.Subscribe;
import bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.core.ThreadPools;
import app.events2.ReminderChangeEvent;
import app.events2.ReminderSyncEvent;
import app.fragments.ReminderPickerFragment;
import actions.ActionsSource;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;
import app.permissions.PermissionRequester;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.adapters.EventAdapter;
import app.util.AgendaUtil;
import app.util.DbUtils;
import app.util.ViewUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>Shows the add reminder section; clicking it opens the reminder dialog, or a chooser
 * when there are several events to pick from.</p>
 * <p>
 */
public class ReminderSection extends BaseCardSection implements LazyItem {

    /**
     * Starts empty, so getStatus reports HIDDEN until the first load; readReminders replaces the
     * whole list on the main thread once it is filled.
     */
    private List<ReminderEntry> reminders = new Vector<>();
    /**
     * Checked on every click; the row acts only when it is granted.
     */
    private PermissionRequester permission = new PermissionRequester("android.permission.WRITE_CALENDAR");
    /**
     * Held weakly, so a permission request is made only while the fragment is still alive.
     */
    private WeakReference<Fragment> fragmentRef;

    public ReminderSection(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
        fragmentRef = ref.getFragmentRef();
    }

    /**
     * Both strings are upper-cased; true selects the edit label, false the add label.
     */
    private String buildLabel(boolean on) {
        final String label;
        if (on) {
            label = SemanticsStrings.detailEventReminderEdit().toUpperCase();
        } else {
            label = SemanticsStrings.detailEventReminderAdd().toUpperCase();
        }
        return label;
    }

    /**
     * Checks the item's own metadata first, then returns true on the first entry with either flag
     * set.
     */
    private boolean hasAnyChecked() {
        final ActionsSource source = item.getMetadata();
        if (source != null && (source.hasReminder() || source.isInCalendar())) {
            //if the current event is added then we have a tick :)
            return true;
        }
        for (ReminderEntry e : reminders) {
            if (e.calendarOn || e.reminderOn) {
                //one of the reminders is added
                return true;
            }
        }
        //none of the reminders are added
        return false;
    }

    /**
     * Loads the data for the reminder.
     */
    private void readReminders(CursorLoader loader, final Handler h) {
        // Runs the query synchronously on the disk-pool thread that calls this method.
        final Cursor cu = loader.loadInBackground();
        if (cu != null) {
            try {
                // The cursor count is only a size hint; rows whose events don't allow favorites
                // are skipped.
                final List<ReminderEntry> loaded = new ArrayList<>(cu.getCount());
                while (cu.moveToNext()) {
                    // Column indexes are looked up by name in the Event projection for every row.
                    final int eventId = cu.getInt(
                            Event
                                    .getProjection()
                                    .indexOfName("_id"));
                    final String dateSpanish = Event.formatDateStrings(
                            cu.getString(
                                    Event
                                            .getProjection()
                                            .indexOfName("event.time_start")),
                            cu.getString(
                                    Event
                                            .getProjection()
                                            .indexOfName("event.time_stop")),
                            cu.getString(
                                    Event
                                            .getProjection()
                                            .indexOfName("event.time_display"))
                    );

                    Event.EventItemAdapter e = new Event.EventItemAdapter(new Event(eventId));
                    // Only events that allow favorites become entries; the others never reach the
                    // chooser.
                    if (e.isFavoriteAllowed()) {
                        loaded.add(new ReminderEntry(eventId, dateSpanish,
                                e.hasReminder(), e.isInCalendar()));
                    }
                }
                // The filled list is handed to the main thread, ahead of the refresh posted below.
                h.post(() -> reminders = loaded);
            } catch (Throwable t) {
                //makes sure the cursor is closed from any exception on the controller
                DbUtils.closeCursor(cu);
                // Rethrows after closing the cursor, so no refresh is posted on failure.
                throw t;
            }
        }
        DbUtils.closeCursor(cu);
        // Posted after the list assignment on the same main-thread handler, which runs messages in
        // order, so the refresh sees the new entries. With a null cursor the list stays empty and
        // the refresh still runs, leaving getStatus at HIDDEN.
        h.post(this::refreshAfterLoad);
    }

    private void updateHeaderButton() {
        // rootView is null until the view exists; events arriving earlier are ignored here.
        if (rootView == null) {
            return;
        }
        AgendaUtil.setCalendarIcon(item.getMetadata(), (ImageButton) rootView.findViewById(ResourceIds.calendarButton));
        final TextView t = rootView.findViewById(ResourceIds.label);
        // The label is recomputed from both the metadata and the entries on each update.
        t.setText(buildLabel(hasAnyChecked()));
    }

    /**
     * <p>Refresh the UI for the given state of the loaded data</p>
     */
    private void refreshAfterLoad() {
        updateHeaderButton();
        // Signals that loading is done, after the label already matches the new entries.
        notifyReady();
    }

    private void loadReminders() {
        final CursorLoader loader = ((Event) item).buildSingleEventCursor(appContext);
        // Bound to the main looper so the background results are applied on the UI thread.
        final Handler h = new Handler(appContext.getMainLooper());
        ThreadPools.getDiskPool().executeRunnable(() -> readReminders(loader, h));

    }

    private void onReminderStateChanged(ActionsSource source, boolean reSyncAll) {
        // resyncAll refreshes the label even when the event is about another item.
        boolean isSame = item.equals(source);
        if (isSame || reSyncAll) {
            updateHeaderButton();
        }
        // On a full resync no entry is updated one by one. Otherwise only the first entry whose
        // eventId equals the source serial takes the new flags.
        if (!reSyncAll && reminders != null) {
            for (ReminderEntry e : reminders) {
                if (source.getSerial() == e.eventId) {
                    e.reminderOn = source.hasReminder();
                    e.calendarOn = source.isInCalendar();
                    updateHeaderButton();
                    break;
                }
            }
        }
    }

    /**
     * The Boolean is auto-unboxed by getStatus.
     */
    protected Boolean isFeatureEnabled() {
        return AppConfig.isRemindersEnabled();
    }

    /**
     * A calendar entry has been changed
     */
    @Subscribe
    public void onCalendarChange(ReminderSyncEvent cce) {
        onReminderStateChanged(cce.source, cce.resyncAll);
    }

    /**
     * <p>Called when a change in reminders is reported back to the application and we want
     * to update the UI as a result of that</p>
     */
    @Subscribe
    public void onReminderChange(ReminderChangeEvent rce) {
        onReminderStateChanged(rce.source, rce.resyncAll);
    }

    private void onRowClicked() {
        Event event = (Event) item;
        // Example: two entries open the chooser; zero or one opens the picker for this event's own
        // serial.
        if (reminders.size() > 1) {
            //opens the dialog where you are presented with the different
            //reminder states
            showCalendarChooser();
        } else {
            //opens the reminder dialog for the event
            showReminderDialog(event.getSerial());
        }
    }

    private void showReminderDialog(long serial) {
        final FragmentActivity ctx = getActivity();
        if (ctx != null) {
            final ReminderPickerFragment f = new ReminderPickerFragment();
            final Bundle b = new Bundle();
            b.putLong("event_serial", serial);
            f.setArguments(b);
            // Skips showing the dialog while the activity is finishing.
            if (!ctx.isFinishing()) {
                f.show(ctx.getSupportFragmentManager(), "dialog");
            }
        }
    }

    private void showCalendarChooser() {
        final String label = buildLabel(hasAnyChecked());
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // The adapter is built on the current list, and clicks index into the same list by
            // position.
            final ReminderAdapter adapter = new ReminderAdapter(appContext, reminders);
            new AlertDialog.Builder(activity)
                    .setTitle(label)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            int eventId = reminders.get(position).eventId;
                            EventAdapter.showEventDialog(activity, eventId);
                        }
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .create()
                    .show();
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(LayoutIds.reminderSection, parent, false);
        // The calendar icon is shown unless the theme flag turns it off; it defaults to true.
        boolean showIcon = Theme.getBoolean("THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED", true);
        if (!showIcon) {
            ViewUtil.setVisibilityIfPresent(v.findViewById(ResourceIds.calendarButton), View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permission.allGranted()) {
                    onRowClicked();
                } else {
                    Fragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        // Only asks for permission with the rationale; the row action needs
                        // another click after it is granted.
                        permission.requestWithMessageRes(StringRes.calendarPermissionRationale, fragment, 9);
                    }
                }
            }
        });
        // A load starts every time the view is created.
        loadReminders();
        return v;
    }

    @Override
    public Status getStatus() {
        // A disabled feature wins over any loaded entries.
        if (!isFeatureEnabled()) {
            return Status.NOT_ATTACHED;
        } else if (!reminders.isEmpty()) {
            return Status.VISIBLE;
        }
        return Status.HIDDEN;
    }

    @Override
    public void onStop() {
        // Stops bus events once the section is stopped; onStart registers it again.
        EventBus.unregister(this);
    }

    @Override
    public void onStart() {
        EventBus.register(this);
    }

    /**
     * toString returns the label, which ArrayAdapter writes into the label text view.
     */
    private static class ReminderEntry {

        String label;
        int eventId;
        boolean reminderOn;
        boolean calendarOn;

        private ReminderEntry(int eventId, String label, boolean reminderOn, boolean calendarOn) {
            this.eventId = eventId;
            this.label = label;
            this.reminderOn = reminderOn;
            this.calendarOn = calendarOn;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private static class ReminderAdapter extends ArrayAdapter<ReminderEntry> {

        public ReminderAdapter(Context ctx, List<ReminderEntry> reminders) {
            super(ctx, LayoutIds.reminderItem, ResourceIds.label, reminders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final ReminderEntry e = getItem(position);

            // Icons: calendar plus reminder shows the reminder icon, calendar only shows the
            // calendar icon, and reminder without calendar shows neither. INVISIBLE keeps the
            // icons' space, so rows stay aligned.
            if (e.calendarOn) {
                if (e.reminderOn) {
                    v.findViewById(ResourceIds.reminderIcon).setVisibility(View.VISIBLE);
                    v.findViewById(ResourceIds.calendarIcon).setVisibility(View.INVISIBLE);
                } else {
                    v.findViewById(ResourceIds.reminderIcon).setVisibility(View.INVISIBLE);
                    v.findViewById(ResourceIds.calendarIcon).setVisibility(View.VISIBLE);
                }
            } else {
                v.findViewById(ResourceIds.reminderIcon).setVisibility(View.INVISIBLE);
                v.findViewById(ResourceIds.calendarIcon).setVisibility(View.INVISIBLE);
            }
            return v;

        }
    }

}
