/*
 * Presents a dialog list for choosing a reminder lead time for one meeting or event and for adding
 * it to or removing it from the device calendar. Setup loads the item's metadata into reminder,
 * then builds a title header, one row per preset reminder, and the calendar rows with an info
 * footer. Each tap opens a confirm dialog whose positive button applies the choice to all items
 * and whose neutral button applies it once. Calendar actions need both calendar permissions, and
 * their completion callbacks update calendarSynced, redraw the calendar rows and post a sync event
 * on the bus.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AgendaUtil;
import app.util.ViewUtil;

import app.permissions.PermissionRequester;

import app.config.SemanticsStrings;

import app.events2.ReminderChangeEvent;
import app.events2.ReminderSyncEvent;

import app.res.Arrays2;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import java.util.ArrayList;
import java.util.List;

import actions.ActionsSource;

import bus.EventBus;

import lists.ListBuilder;

public class ReminderPickerFragment extends BaseListFragment {

    /**
     * Metadata of the meeting or event being edited, set in onPostActivityCreated; every dialog,
     * update and bus event works on this object.
     */
    public ActionsSource reminder;

    /**
     * Reminder minutes currently chosen for this item, compared against optionValues to decide
     * which row shows the selected check.
     */
    public int currentValue;

    protected View noneOption;

    protected View customOption;

    protected View infoRow;

    /**
     * Parallel to optionValues: the label at index i names the minute value at the same index, and
     * an adapter position indexes both.
     */
    protected String[] optionLabels;

    protected int[] optionValues;

    /**
     * App-wide default reminder minutes; replaced by the new value when a choice is applied to all
     * items.
     */
    protected int defaultValue;

    /**
     * Whether this item currently has a calendar entry; drives the calendar row icons and the
     * visibility of infoRow and footerView.
     */
    protected boolean calendarSynced;

    /**
     * Divider placed above infoRow; it is shown and hidden together with that row.
     */
    protected View footerView;

    private PermissionRequester writeCalendarPermission = new PermissionRequester(Manifest.permission.WRITE_CALENDAR);

    private PermissionRequester readCalendarPermission = new PermissionRequester(Manifest.permission.READ_CALENDAR);

    private ArrayAdapter<String> createOptionAdapter() {
        // Each row shows a check icon: the default value gets check_default, faded to alpha 40
        // when the current value differs, and the current value gets check_selected. Example with
        // default 10 and current 30: the 10 row shows a faint default check and the 30 row a
        // selected check.
        return new ArrayAdapter<String>(getActivity(), LayoutIds.reminder_option_row, ResourceIds.text, optionLabels) {@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ImageView icon = v.findViewById(ResourceIds.icon);
            // Rows are recycled through convertView, so the alpha is reset to full here; otherwise
            // a reused row could keep the faded 40 from a previous default row.
            icon.setImageAlpha(255);

            if (optionValues[position] == defaultValue) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(DrawableResIds.check_default);

                if (currentValue != defaultValue) {
                    icon.setImageAlpha(40);
                }
            } else if (optionValues[position] == currentValue) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(DrawableResIds.check_selected);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
            // The click is bound on the row view itself, so taps go to the confirm dialog for this
            // position instead of any list item click handling.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmOption(position);
                }
            });
            return v;
        }
        };
    }

    // Request code 9 is used for calendar write access, 10 for calendar read access.
    private void requestCalendarPermission(boolean hasWritePermission, boolean hasReadPermission) {
        if ((!hasWritePermission || !hasReadPermission) && getActivity() != null) {
            if (!hasWritePermission) {
                String message = SemanticsStrings.dialogWriteCalendarRequest();
                writeCalendarPermission.requestWithRationale(message, this, 9);
            } else {
                String message = SemanticsStrings.dialogReadCalendarRequest();
                readCalendarPermission.requestWithRationale(message, this, 10);
            }
        }
    }

    private void postSyncEvent(boolean syncAll) {
        EventBus.post(new ReminderSyncEvent(reminder, syncAll));
    }

    /**
     * A "reminder_serial" argument selects a Meeting; otherwise "event_serial" selects an Event,
     * and Bundle.getLong yields 0 if that key is missing too. reminder must be set before the row
     * builders run, since both read from it.
     */
    @Override
    protected void onPostActivityCreated(Bundle savedInstanceState) {
        getDialog().setTitle(StringRes.reminders_title);
        ListBuilder listBuilder = new ListBuilder();

        if (getArguments().containsKey("reminder_serial")) {
            long reminderSerial = getArguments().getLong("reminder_serial");
            Meeting meeting = new Meeting(reminderSerial);
            reminder = meeting.getMetadata();
        } else {
            long eventSerial = getArguments().getLong("event_serial");
            Event event = new Event(eventSerial);
            reminder = event.getMetadata();
        }
        addHeaderRows(listBuilder);
        addOptionViews(listBuilder);

        // A 100-unit spacer closes the list after the calendar rows and info row.
        listBuilder.addView(ViewUtil.createSpacerView(getActivity(), 100));
        setListAdapter(listBuilder);
    }

    @SuppressLint("MissingPermission")
    protected void addOptionViews(ListBuilder listBuilder) {
        listBuilder.addView(ViewUtil.HeaderBuilder.createWithResId(getActivity(), StringRes.calendar_header).build());

        // Read before refreshOptionViews so the first redraw reflects the item's real calendar
        // state.
        calendarSynced = reminder.isInCalendar();

        noneOption = View.inflate(getActivity(), LayoutIds.reminder_option_row, null);
        TextView textView = noneOption.findViewById(ResourceIds.text);
        textView.setText(StringRes.calendar_none);
        noneOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "none" row leads to the remove-from-calendar dialog, the custom row below to
                // the add dialog.
                showDetailsDialog(false);
            }
        });

        customOption = View.inflate(getActivity(), LayoutIds.reminder_option_row, null);
        textView = (TextView) customOption.findViewById(ResourceIds.text);
        textView.setText(StringRes.calendar_add);
        customOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetailsDialog(true);
            }
        });

        // infoRow and footerView must exist before refreshOptionViews runs, because it sets their
        // visibility.
        infoRow = View.inflate(getActivity(), LayoutIds.calendar_info_row, null);

        footerView = ViewUtil.createDivider(getActivity());
        boolean hasWritePermission = writeCalendarPermission.allGranted();
        boolean hasReadPermission = readCalendarPermission.allGranted();

        // Without both permissions the calendar icons keep their layout defaults and a permission
        // request is made instead of a redraw.
        if (hasReadPermission && hasWritePermission) {
            refreshOptionViews();
        } else {
            requestCalendarPermission(hasWritePermission, hasReadPermission);
        }
        listBuilder.addView(noneOption);
        listBuilder.addView(ViewUtil.createDivider(getActivity()));
        listBuilder.addView(customOption);
        listBuilder.addView(footerView);
        listBuilder.addView(infoRow);
    }

    protected void addHeaderRows(ListBuilder listBuilder) {
        listBuilder.addView(ViewUtil.HeaderBuilder.create(getActivity(), reminder.getTitle()).build());

        // Loads the values the adapter compares on every getView, so this must run before the
        // adapter is added.
        currentValue = reminder.getReminderMinutes();
        defaultValue = AgendaUtil.getDefaultReminder();
        optionLabels = getActivity().getResources().getStringArray(Arrays2.reminder_labels);
        optionValues = getActivity().getResources().getIntArray(Arrays2.reminder_values);
        listBuilder.addAdapter(createOptionAdapter());
    }

    /**
     * calendarChecked true builds the add-to-calendar dialog, false the remove dialog; both share
     * one listener for the apply-all and apply-once buttons.
     */
    protected void showDetailsDialog(final boolean calendarChecked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (calendarChecked) {
            builder.setTitle(reminder.getCalendarDialogTitle());
            builder.setMessage(reminder.getCalendarDialogMessage());
        } else {
            builder.setTitle(StringRes.calendar_none);
            builder.setMessage(reminder.getRemoveDialogMessage());
        }
        builder.setCancelable(true);
        builder.create();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permissions are rechecked at click time because they may have been denied or
                // revoked since the list was built; if either is missing, nothing is applied and
                // access is requested again.
                boolean hasWritePermission = writeCalendarPermission.allGranted();
                boolean hasReadPermission = readCalendarPermission.allGranted();

                if (hasReadPermission && hasWritePermission) {
                    // Only the positive (apply-all) button persists the choice; the neutral
                    // (apply-once) button and any other button apply it to this item alone.
                    if (which != DialogInterface.BUTTON_POSITIVE) {
                        applyReminderChoice(calendarChecked, false);
                    } else {
                        applyReminderChoice(calendarChecked, true);
                    }
                } else {
                    requestCalendarPermission(hasWritePermission, hasReadPermission);
                }
            }
        };
        builder.setPositiveButton(reminder.getApplyAllLabel(), listener);
        builder.setNeutralButton(reminder.getApplyOnceLabel(), listener);
        builder.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ListView listView = getListView();

        if (listView != null) {
            listView.setPadding(10, 10, 10, 10);
        }

        View v = getView();

        if (v != null) {
            // These lookups assume the reminder_picker layout contains header, divider and
            // close_button views; a missing one would throw on the following call.
            View header = v.findViewById(ResourceIds.header);
            header.setVisibility(View.GONE);

            View divider = v.findViewById(ResourceIds.divider);
            divider.setBackgroundColor(8);

            Button closeButton = v.findViewById(ResourceIds.close_button);
            closeButton.setText(StringRes.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing relies on the fragment being shown as a dialog, since getDialog() is
                    // dereferenced directly.
                    getDialog().dismiss();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.reminder_picker, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 9 and 10 match requestCalendarPermission; each hands the grant results to the
        // matching requester for its denial handling, and other codes are ignored.
        switch (requestCode) {
            case 9:
                writeCalendarPermission.showDeniedForResults(grantResults, getActivity());
                break;
            case 10:
                readCalendarPermission.showDeniedForResults(grantResults, getActivity());
                break;
        }
    }

    /**
     * Positive applies the preset at position to all items, neutral to this item only; cancelling
     * leaves the reminder unchanged.
     */
    protected void confirmOption(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(optionLabels[position]);
        builder.setMessage(reminder.getReminderDialogMessage());
        builder.setCancelable(true);
        builder.create();

        builder.setPositiveButton(reminder.getApplyAllLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectOption(position, true);
            }
        });
        builder.setNeutralButton(reminder.getApplyOnceLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectOption(position, false);
            }
        });
        builder.show();
    }

    protected void postChangeEvent(boolean syncCalendar) {
        EventBus.post(new ReminderChangeEvent(reminder, syncCalendar));
    }

    /**
     * Four paths: add for all picks a calendar for every item and makes adding the default; add
     * once picks a calendar for dataList, which holds only this reminder; the delete paths mirror
     * these. Each callback updates calendarSynced before refreshOptionViews so the redraw sees the
     * new state.
     */
    protected void applyReminderChoice(boolean calendarChecked, boolean persistChoice) {
        reminder.beginCalendarUpdate();

        List<ActionsSource> dataList = new ArrayList<ActionsSource>();
        dataList.add(reminder);

        if (calendarChecked) {
            if (persistChoice) {
                AgendaUtil.showCalendarPickerForAll(getActivity(), new AgendaUtil.CompletionCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onComplete() {
                        calendarSynced = true;
                        AgendaUtil.setAddToCalendarDefault(true);
                        refreshOptionViews();
                        postSyncEvent(true);
                    }
                });
            } else {
                AgendaUtil.showCalendarPicker(getActivity(), new AgendaUtil.CompletionCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onComplete() {
                        calendarSynced = true;
                        refreshOptionViews();
                        postSyncEvent(false);
                    }
                }, dataList);
            }
        } else {
            if (persistChoice) {
                AgendaUtil.deleteAll(getActivity(), new AgendaUtil.DeleteCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onComplete() {
                        calendarSynced = false;
                        AgendaUtil.setAddToCalendarDefault(false);
                        refreshOptionViews();
                        postSyncEvent(true);
                    }
                });
            } else {
                AgendaUtil.deleteEvents(getActivity(), new AgendaUtil.DeleteCallback() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onComplete() {
                        calendarSynced = false;
                        refreshOptionViews();
                        postSyncEvent(false);
                    }
                }, dataList);
            }
        }
    }

    /**
     * Apply-all updates every reminder asynchronously and posts a change event with calendar sync
     * when done, while defaultValue changes at once; apply-once sets only this reminder and posts
     * without sync.
     */
    protected void selectOption(int position, boolean persistChoice) {
        reminder.beginReminderUpdate();

        currentValue = optionValues[position];

        if (persistChoice) {
            AgendaUtil.updateAllReminders(getActivity(), currentValue, new AgendaUtil.UpdateCallback() {
                @Override
                public void onComplete() {
                    postChangeEvent(true);
                }
            });
            defaultValue = currentValue;
        } else {
            reminder.setReminder(currentValue);
            postChangeEvent(false);
        }
        ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
    }

    /**
     * calendarEnabled true shows the default-style check, false the selected-style check; either
     * way the icon is at full alpha and the other row's icon is hidden.
     */
    protected void showCheckedState(ImageView checked, ImageView unchecked, boolean calendarEnabled) {
        checked.setVisibility(View.VISIBLE);

        if (calendarEnabled) {
            checked.setImageResource(DrawableResIds.check_default);
        } else {
            checked.setImageResource(DrawableResIds.check_selected);
        }
        checked.setImageAlpha(255);
        unchecked.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirrors the faded-default look of the reminder rows: the row holding the stored default gets
     * a faint default check, while unchecked shows the selected check for the actual state.
     */
    protected void showUncheckedState(ImageView checked, ImageView unchecked) {
        unchecked.setVisibility(View.VISIBLE);
        unchecked.setImageResource(DrawableResIds.check_selected);
        checked.setVisibility(View.VISIBLE);
        checked.setImageResource(DrawableResIds.check_default);
        checked.setImageAlpha(40);
    }

    /**
     * Compares the stored add-to-calendar default with calendarSynced. Example: default true but
     * not synced gives the none row a selected check and the custom row a faint default check;
     * when they agree, the matching row gets a full default check. With no stored default, the
     * synced state alone picks the row with a selected check.
     */
    protected void refreshOptionViews() {
        ImageView calendarUnchecked = noneOption.findViewById(ResourceIds.icon);
        ImageView calendarChecked = customOption.findViewById(ResourceIds.icon);
        Boolean calendarChoice = AgendaUtil.isAddToCalendarDefault();

        if (calendarChoice != null) {
            if (calendarChoice && !calendarSynced) {
                showUncheckedState(calendarChecked, calendarUnchecked);
            } else if (!calendarChoice && calendarSynced) {
                showUncheckedState(calendarUnchecked, calendarChecked);
            } else if (calendarChoice) {
                showCheckedState(calendarChecked, calendarUnchecked, true);
            } else {
                showCheckedState(calendarUnchecked, calendarChecked, true);
            }
        } else if (calendarSynced) {
            showCheckedState(calendarChecked, calendarUnchecked, false);
        } else {
            showCheckedState(calendarUnchecked, calendarChecked, false);
        }

        // Only a synced item shows the calendar name row; tapping it opens the calendar entry for
        // this reminder.
        if (calendarSynced) {
            String calendarName = AgendaUtil.getCalendarName(getActivity(), reminder);
            TextView textView = infoRow.findViewById(ResourceIds.text);
            textView.setText(getString(StringRes.calendar_synced_format, calendarName));
            infoRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AgendaUtil.viewEvent(getActivity(), reminder);
                }
            });
            infoRow.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            infoRow.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }
    }
}
