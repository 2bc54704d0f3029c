/*
 * Assembles one SELECT over the event table from optional filters set through chained setters, and
 * wraps it in a cursor loader. buildQuery adds the joins first: visibility, categories, color
 * category, venue, event links and top filters. It then adds a WHERE chain of filters, then GROUP
 * BY and ORDER BY. Several parts depend on whether optional tables exist and on AppConfig
 * switches, so the same settings can give different SQL on different databases. Some filters bind
 * arguments and others are pasted into the SQL text.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppConfig;
import app.social.types.VisibilityState;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDb;

import com.selbero.azimov.Controller;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

/**
 * Builds the SQL Query for specific event queries
 */
public class EventQuery {
    Date startDate;
    Date endDate;
    Context context = Controller.getAppContext();
    String categoryIds;
    String topFilterRefs;
    /**
     * Event serials to keep; when not null they are joined into an IN list.
     */
    Long[] ids;
    boolean childLinks = false;
    String orderBy;
    boolean whatsOn = false;
    boolean parentLinks = false;
    /**
     * -1 means no top filter; any other value restricts events to that reference.
     */
    long topFilterRef = -1L;
    /**
     * Raw SQL inserted after the joins and before the WHERE clause.
     */
    String extraWhere;
    Event.EventPhase timeFilter;
    /**
     * -1 disables the price filter; 0 keeps free events and 1 keeps priced ones.
     */
    int priceFilter = -1;
    /**
     * When zero or more, keeps only events running at some point within the last recentSeconds
     * seconds.
     */
    private long recentSeconds = -1L;
    /**
     * When zero or more, keeps only events whose category lies under this parent in the closure
     * table.
     */
    private long parentRef = -1L;

    /**
     * Create a loader for the query
     *
     * @return the loader
     */
    public SqlCursorLoader createLoader() {
        return new SqlCursorLoader(context, buildQuery());
    }

    /**
     * Build the query
     *
     * @return the query
     */
    public SqlQuery buildQuery() {
        SqlQuery q = new SqlQuery();

        // The Allowed table is optional; when present, its allowed column is added to the select
        // list and hidden events are excluded further down.
        boolean allowedExists = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "Allowed");
        String allowedColumn = "";
        if (allowedExists) {
            allowedColumn = ", allowed";
        }
        // build select
        q.appendSql("SELECT DISTINCT " + Event.getProjection().getColumns() + allowedColumn + " FROM event");

        // join to allowed if it exists
        if (allowedExists) {
            q.appendSql(" JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // category filter - AND mode
        boolean isAndMode = false;
        // A comma in categoryIds means more than one category was chosen, and only that case can
        // use AND mode; a single id always uses the plain IN join.
        if (!TextUtils.isEmpty(categoryIds)) {
            int commaIndex = categoryIds.indexOf(',');
            if (commaIndex == -1) {
                isAndMode = false;
            } else {
                isAndMode = true;
            }
        }
        // switch graph query mode off if closure table doesn't exist
        if (isAndMode && AppConfig.isScheduleCategoryFilterAnd() &&
                SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "event_category_closure")) {
            isAndMode = true;

        } else {
            isAndMode = false;
        }

        // select category
        {
            // Joins the closure table so the parent filter in the WHERE part can match categories
            // at any depth below parentRef.
            if (this.parentRef > -1) {
                q.appendSql(" JOIN event_event_category_links as eeclsub " +
                        "ON event.serial = eeclsub.event " +
                        " JOIN event_category_closure AS closure ON " +
                        "eeclsub.event_category = closure.child_ref ");
            }
            // OR mode: an event matches when it is linked to at least one listed category.
            // categoryIds goes into the SQL as written, so it must be a comma-separated list of
            // ids.
            if (!isAndMode && !TextUtils.isEmpty(categoryIds)) {
                q.appendSql(" JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN (" + categoryIds + ")");

                q.appendSql(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
            }
        }

        // color dot
        boolean colorInSchedule = AppConfig.isEnableCategoryColorInSchedule();
        // Adds a second, aliased pair of category joins used for the color dot; with the LEFT
        // option, the join itself keeps events that lack category links.
        if (colorInSchedule) {
            boolean allowLeft = AppConfig.isCategoryColorInScheduleAllowLeftJoin();
            if (allowLeft) {
                q.appendSql(" LEFT");
            }
            q.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

            if (allowLeft) {
                q.appendSql(" LEFT");
            }
            q.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category");
        }

        // venue etc
        q.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        q.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        // parent or child links?
        if (this.parentLinks) {
            // With parentLinks the join is on the parent side, and the WHERE part later keeps
            // events that are not the parent of any link. With childLinks neither a join nor a
            // filter is added. Otherwise, events that are the child of a link are dropped.
            q.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
        } else if (childLinks) {

        } else {
            q.appendSql(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
        }

        // top filter links
        boolean topFilterLinks = SqliteDb.tableExistsCached(DatabaseHelper.getDatabase(), "event_top_filter_links");
        if (this.topFilterRef != -1 && topFilterLinks) {
            q.appendSql(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + this.topFilterRef);
        }

        // extra where
        if (!TextUtils.isEmpty(this.extraWhere)) {
            q.appendSql(this.extraWhere);
        }

        // where
        q.appendSql(" WHERE 1");

        // whats on
        if (this.whatsOn) {
            q.appendSql(" AND event.show_whatson=1");
        }

        // phase
        if (timeFilter != null) {
            // Any other phase adds no condition.
            switch (timeFilter) {
                case NOW:
                    q.appendSql(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
                    break;
                case FUTURE:
                    q.appendSql(" AND event.time_start > datetime('now')");
                    break;
            }
        }

        // date
        if (startDate != null) {

            // Binds ?1 and ?2 as UTC strings; the start is inclusive and the end exclusive.
            q.appendSql(" AND event.time_start >= ?1 AND event.time_start < ?2");

            String dateStr = DateUtil.formatUtc(startDate);
            q.addArg(dateStr);

            // A missing end date defaults to start plus 24 hours, e.g. a midnight start runs until
            // the next midnight. The value is stored in endDate, so later builds reuse it.
            if (endDate == null) {
                // add 24 hours
                endDate = new Date(startDate.getTime() + 24 * 60 * 60 * 1000);
            }

            q.addArg(DateUtil.formatUtc(endDate));
        }

        // top filters
        if (this.topFilterRef != -1) {
            if (!topFilterLinks) {
                q.appendSql(" AND event.top_filter_ref=" + this.topFilterRef);
            }
        }

        if (!TextUtils.isEmpty(topFilterRefs)) {
            q.appendSql(" AND event.top_filter_ref IN (" + topFilterRefs + ")");
        }

        // parent filter
        if (parentRef > -1) {
            // Keeps rows whose category has parentRef among its ancestors; relies on the closure
            // join added above.
            q.appendSql(" AND closure.parent_ref = ?");
            q.addArg("" + parentRef);
        }

        // category graph query
        if (isAndMode) {
            // Scores each top-level category (parent_ref 0 or NULL): 0 if no chosen id lies under
            // it, 1 if the event is linked to a chosen id under it, and -5000000 otherwise. The
            // sum is above zero only when every branch holding a chosen id is matched. Example:
            // ids 3 and 7 sit under tops A and B. An event linked only to 3 scores 1 - 5000000 and
            // is dropped; one linked to both scores 2 and is kept.
            q.appendSql(" AND (SELECT Sum(CASE" +
                    "                      WHEN (SELECT Count()" +
                    "                            FROM   event_category_closure AS closure" +
                    "                            WHERE  ec.serial = closure.parent_ref" +
                    "                                   AND closure.child_ref IN (" + categoryIds + ")) ==  0" +
                    "                      THEN  0" +
                    "                      WHEN (SELECT Count()" +
                    "                            FROM   event_category_closure AS closure" +
                    "                                   JOIN event_event_category_links AS eecl_filter" +
                    "                                     ON closure.child_ref =" +
                    "                                        eecl_filter.event_category" +
                    "                                        AND eecl_filter.event = event.serial" +
                    "                            WHERE  ec.serial = closure.parent_ref" +
                    "                                   AND closure.child_ref IN (" + categoryIds + ")) > 0" +
                    "                      THEN 1" +
                    "                      ELSE -5000000" +
                    "                    end)" +
                    "         FROM   event_category AS ec" +
                    "        WHERE  ( ec.parent_ref = 0" +
                    "                  OR ec.parent_ref IS NULL )) > 0");
        }

        if (colorInSchedule) {
            q.appendSql(" AND main_event_category.background_color IS NOT NULL");
        }

        // Free means the price is empty, 'Free', '0' or NULL; priced means none of these. Any
        // other value adds nothing.
        if (this.priceFilter != -1) {
            // 0 = false
            // 1 = true
            if (this.priceFilter == 0) {
                q.appendSql(" AND (price=''");
                q.appendSql(" OR price='Free'");
                q.appendSql(" OR price='0'");
                q.appendSql(" OR price IS NULL)");

            } else if (this.priceFilter == 1) {
                q.appendSql(" AND (price<>''");
                q.appendSql(" AND price<>'Free'");
                q.appendSql(" AND price<>'0'");
                q.appendSql(" AND price IS NOT NULL)");
            }
        }

        if (ids != null) {
            q.appendSql(" AND event.serial IN (" + TextUtils.join(",", ids) + ")");
        }

        if (this.parentLinks) {
            q.appendSql(" AND event_event_links.event_parent IS NULL");
        } else if (childLinks) {

        } else {
            q.appendSql(" AND event_event_links.event_child IS NULL");
        }

        if (allowedExists) {
            // Drops the events that the Allowed table marks with the invisible visibility value.
            q.appendSql(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + VisibilityState.invisible.getColumnValue() + " AND type = 'event')");
        }

        // recent seconds
        if (this.recentSeconds > -1) {
            // Keeps events that started before now and stopped after now minus recentSeconds, e.g.
            // 3600 keeps anything running during the last hour. Arguments are bound in that order:
            // now, then the earlier time.
            Timestamp stamp = new Timestamp(System.currentTimeMillis() - (recentSeconds * 1000L));
            Timestamp startStamp = new Timestamp(System.currentTimeMillis());
            q.appendSql(" AND event.time_start < ?");
            q.appendSql(" AND event.time_stop > ?");
            q.addArg(startStamp.toString());
            q.addArg(stamp.toString());
        }


        // The category and link joins can produce several rows per event; grouping by serial keeps
        // one row each.
        q.appendSql(" GROUP BY event.serial");

        if (!TextUtils.isEmpty(orderBy)) {
            // orderBy is pasted in as written.
            q.appendSql(" ORDER BY " + orderBy);
        }

        return q;
    }

    //  -------------------------------------------------------------------------
    // Builder methods
    //  -------------------------------------------------------------------------

    /**
     * Sets the category ids to include - comma separated
     *
     * @param ids the ids
     * @return this
     */
    public EventQuery setCategoryIds(String ids) {
        this.categoryIds = ids;
        return this;
    }

    /**
     * Only fetch these ids
     *
     * @param ids the event ids
     * @return this
     */
    public EventQuery setIds(Collection<Long> ids) {
        // ids must not be null; the collection is copied into an array.
        this.ids = ids.toArray(new Long[0]);
        return this;
    }

    /**
     * Return all children objects as well
     *
     * @param child
     * @return this
     */
    public EventQuery setChildLinks(boolean child) {
        this.childLinks = child;
        return this;
    }

    public EventQuery setWhatsOn(boolean onlyWhatsOn) {
        this.whatsOn = onlyWhatsOn;
        return this;
    }

    public EventQuery setParentLinks(boolean parentLinks) {
        this.parentLinks = parentLinks;
        return this;
    }

    /**
     * Order by a column
     *
     * @param orderBy the order by
     * @return this
     */
    public EventQuery setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public EventQuery setParentRef(long parentRef) {
        this.parentRef = parentRef;
        return this;
    }

    public EventQuery setTimeFilter(Event.EventPhase timeFilter) {
        this.timeFilter = timeFilter;
        return this;
    }

    public EventQuery setTopFilterRef(long ref) {
        this.topFilterRef = ref;
        return this;
    }
}
