/*
 * Shows a dialog about a chosen event and, when the user accepts, asks the attendee service to
 * switch to that event. After a successful switch it relaunches the app from the Loader activity
 * as a fresh task.
 */
package common;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;

import app.event.data.EventDto;
import app.util.AndroidUtils;

import com.selbero.azimov.Loader;
import com.selbero.azimov.services.AttendeeService;

/**
 * Shows an event of the multi-event list: its title, place and date. Opening it makes it the current event and loads
 * the app again for it.
 */
public class EventDetailsPresenter {

    private final FragmentActivity activity;

    public EventDetailsPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void show(EventDto event) {
        // The message is the location, then the date on its own line; the newline goes in only
        // when both are present. With neither, the dialog shows just the title.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(event.getLocation())) {
            message.append(event.getLocation());
        }
        if (event.getDate() != null) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(DateFormat.getDateInstance().format(event.getDate()));
        }
        new AlertDialog.Builder(activity)
                .setTitle(event.getTitle())
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> open(event))
                .show();
    }

    private void open(EventDto event) {
        AttendeeService.getInstance().switchEvent(event.getId(), null, switched -> {
            // Only an explicit true restarts the app; false or null leaves the current screen
            // open, and the restart is posted to the main thread.
            if (Boolean.TRUE.equals(switched)) {
                AndroidUtils.runOnMainThread(this::restart);
            }
        });
    }

    private void restart() {
        Intent intent = new Intent(activity, Loader.class);
        // Clearing the task drops every screen of the previous event, so Back cannot return to it
        // after the reload.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
