package recommendations;

import app.events2.AccessRestriction;

import app.social.types.VisibilityState;

import app.util.AndroidUtils;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import lookup.Lookup;

import recommendations2.RecommendationsConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.interfaces.AccessRestrictionChecker;
import common.PreferenceEditor;

/**
 * Filters recommendation content items by
 *  - Schedule constraints
 *  - Access restrictions
 *  - Absence from a supplied list of ids
 */
public class RecommendationFilter {

    private final String keyPrefix;
    private final Calendar calendar;
    private final PreferenceEditor preferences;
    private final Lookup<ContentItem, DataObject> modelLoader;
    private final AccessRestrictionChecker restrictionChecker;

    private boolean filterByTimeWindow;
    private long endPaddingMillis;
    private long startPaddingMillis;

    private boolean filterByAccess;

    private List<String> excludedIds = null;

    private boolean lastFilterHadResults;
    private boolean showOnNow;

    /**
     * The ShowOnNow preference is read with keyPrefix as its key prefix. keyPrefix becomes empty
     * when component has no text.
     */
    public RecommendationFilter(String component,
                                RecommendationsConfig config,
                                PreferenceEditor preferenceEditor,
                                Calendar calendar,
                                AccessRestrictionChecker restrictionChecker,
                                Lookup<ContentItem, DataObject> modelLoader) {
        this.calendar = calendar;
        this.restrictionChecker = restrictionChecker;
        this.preferences = preferenceEditor;
        this.modelLoader = modelLoader;

        if (AndroidUtils.hasText(component)) {
            this.keyPrefix = component;
        } else {
            this.keyPrefix = "";
        }

        showOnNow = preferenceEditor.getBoolean(keyPrefix + ".RecommendationFilter.ShowOnNow", false);

        filterByTimeWindow = config.isOnNowEnabled();
        endPaddingMillis = config.getHideWithTimeRemaining();
        startPaddingMillis = config.getShowBeforeStartOffset();
        filterByAccess = config.isRespectsPermissions();
    }

    /**
     * True when an id list is set and the item's id is not in it, so only listed ids survive.
     */
    private boolean isExcluded(ContentItem item) {
        return excludedIds != null && !excludedIds.contains(item.getId());
    }

    // Items count as hidden unless time window filtering is on and the event is currently running
    private boolean isHiddenByTime(ContentItem item, long now) {
        if (!filterByTimeWindow) {
            return true;
        }

        DataObject dataObject = modelLoader.get(item);

        if (dataObject instanceof Event) {
            Event event = (Event) dataObject;
            final Date start = event.getStartDate();
            final Date stop = event.getStopDate();
            // A null start or stop date hides the event. The event shows from start minus
            // startPadding until stop minus endPadding. With start 10:00, a 15 minute start
            // padding, stop 11:00 and a 5 minute end padding, it shows from 9:45 until just before
            // 10:55.
            return (stop == null || stop.getTime() - endPaddingMillis <= now) ||
                    (start == null || start.getTime() - startPaddingMillis > now);
        }

        return true;
    }

    /**
     * Only events with both an access_restriction and an access_effect value can be restricted.
     * Any visibility other than enabled counts as restricted.
     */
    private boolean isRestricted(ContentItem item) {
        DataObject dataObject = modelLoader.get(item);
        if (!(dataObject instanceof Event)) {
            return false;
        }

        Event event = (Event) dataObject;
        String evRestCode = event.getFieldValue("access_restriction");
        String evRestEffect = event.getFieldValue("access_effect");

        if (AndroidUtils.hasText(evRestCode) && AndroidUtils.hasText(evRestEffect)) {
            AccessRestriction accessRestriction = new AccessRestriction(
                    event.getVersion(),
                    evRestCode,
                    evRestEffect
            );

            return restrictionChecker.check(accessRestriction) != VisibilityState.enabled;
        }

        return false;
    }

    /**
     * Returns filtered list of content items
     *
     * @param items list to filter
     * @return list of content items which should be included in recommendations
     */
    public List<ContentItem> filter(List<ContentItem> items) {

        // Read once so every item is judged against the same instant.
        final long timestampMillis = calendar.getTimeInMillis();

        List<ContentItem> filtered = new ArrayList<>();
        for (ContentItem item: items) {
            // The time pass narrows the list only when showOnNow is set and at least one item is
            // running. Otherwise it just records whether any item was.
            if (isHiddenByTime(item, timestampMillis)) {
                continue;
            }

            filtered.add(item);
        }
        lastFilterHadResults = filtered.size() > 0;

        if (filtered.size() != 0 && showOnNow) {
            items = filtered;
        }

        // Applied to the time-narrowed list or to the original list, depending on the step above.
        if (excludedIds != null) {
            filtered = new ArrayList<>();
            for (ContentItem item: items) {
                if (isExcluded(item)) {
                    continue;
                }

                filtered.add(item);
            }
            items = filtered;
        }

        // Access filtering runs last. It may call modelLoader again for an item the time pass
        // already looked up.
        if (filterByAccess) {
            filtered = new ArrayList<>();
            for (ContentItem item: items) {
                if (isRestricted(item)) {
                    continue;
                }

                filtered.add(item);
            }
            items = filtered;
        }

        // Can be the same list instance the caller passed in when no step replaced it.
        return items;
    }

    /**
     * Returns whether or not the most recent attempt to filter list of items found any items
     * within the time window
     *
     * @return false if no item was within the time window, true otherwise
     */
    public boolean getLastFilterHadResults() {
        return lastFilterHadResults;
    }

    /**
     * Returns whether or not 'on now' filtering is applied
     *
     * @return true if feature is enabled, false otherwise
     */
    public boolean getShowOnNow() {
        return showOnNow;
    }

    /**
     * Allows the filter to be supplied with a list of ids to keep;
     * items whose id is not in the list are filtered out
     *
     * @param excludedIds list of ids to keep
     */
    public void setExcludedIds(List<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    /**
     * Enables or disables the 'on now' feature of the filter and stores the setting.
     *
     * When enabled and any items are active at the provided Calendar's current time,
     * only those items are returned.
     *
     * @param showOnNow true to enable on feature, false to disable
     */
    public void setShowOnNow(boolean showOnNow) {
        this.showOnNow = showOnNow;

        // Stored under keyPrefix, which is empty when component had no text.
        preferences.putBoolean(keyPrefix + ".RecommendationFilter.ShowOnNow", showOnNow);
    }
}
