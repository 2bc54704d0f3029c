package app.detail;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import app.ui.WeakAnswerViewList;

import app.config.AppConfig;

import app.util.DateUtil;

import com.pritelor.core.model.DebugSettings;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.util.Date;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;

import org.json.JSONObject;

import app.ui.adapters.DetailRowItem;
import app.ui.adapters.GalleryCardAdapter;

/**
 * Section for {@link Event}s that is only attached within the configured feedback time window.
 */
public class TimedHeaderSection extends BaseHeaderSection {

    private WeakAnswerViewList callbacks;

    public TimedHeaderSection(Cursor cursor, FragmentRefProvider fragmentRefProvider, DataObject event, WeakAnswerViewList callbacks) {
        super(cursor, fragmentRefProvider, event);
        this.callbacks = callbacks;
    }

    /**
     * @return Whether this is available or not
     * If this is an event, check whether or not the current time is within the feedback window
     */
    public static boolean isAvailable(Event event) {
        return isWithinWindow(event, null);
    }

    /**
     * Returns true when feedback may show for the event; params may be null, and then only app
     * config applies. An event with no start date is always available.
     */
    public static boolean isWithinWindow(Event event, JSONObject params) {
        // The debug setting bypasses every time check below.
        if (DebugSettings.getInstance().isShowHiddenFeedback()) return true;
        Date eventStart = event.getStartDate();
        if (eventStart != null) {

            long eventStartMillis = eventStart.getTime();
            long nowMillis = DateUtil.now().getTime();
            // when enabled, by default does not show the feedback before the event started
            if (AppConfig.isDetailFeedbackShowAtTimeStart()) {
                if (nowMillis < eventStartMillis) return false; // not started
            }
            // if the "time_start_offset" is provided (or default), use it to validate
            long delta = Long.MAX_VALUE;
            // The per-section "time_start_offset" is in milliseconds and wins over the app config
            // offset, which is in seconds. Long.MAX_VALUE means no offset. E.g. a config offset of
            // 600 s with a 10:00 start hides feedback until 10:10.
            if (params != null) {
                delta = params.optLong("time_start_offset", Long.MAX_VALUE);
            }
            if (delta == Long.MAX_VALUE) {
                long deltaS = AppConfig.feedbackTimeStartOffset();
                if (deltaS != Long.MAX_VALUE) delta = deltaS * 1000;
            }
            if (delta != Long.MAX_VALUE) {
                if (nowMillis < (eventStartMillis + delta)) return false;
            }

            // if the module is configured to hide on past events, validate here
            long timeMs = AppConfig.feedbackHidePastEventBufferSeconds() * 1000;
            // if configured to 0, show for past events
            Date eventStop = event.getStopDate();
            // A missing stop date falls back to the start. With a 3600 s buffer and an 11:00 stop,
            // feedback hides after 12:00; a buffer of 0 never hides it.
            long eventStopMillis = eventStop != null ? eventStop.getTime() : eventStartMillis;
            if (timeMs != 0 && (nowMillis > eventStopMillis + timeMs)) return false;
        }

        return true;
    }

    @Override
    protected DetailRowItem createContent() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            return new GalleryCardAdapter(activity, null, cursor, refProvider, false, displayOptions, config, item, callbacks);
        }
        return null;
    }

    @Override
    public Status getStatus() {
        if (item instanceof Event) {
            // Only Events are time-gated; config supplies the per-section offset.
            if (!isWithinWindow((Event) item, config)) {
                return Status.NOT_ATTACHED;
            }
        }
        return super.getStatus();
    }
}
