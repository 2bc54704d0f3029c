/*
 * List view for one schedule day, identified by the Integer in its tag, which listens on the
 * shared event bus while attached. A static selectedDay, shared by every instance, records the
 * last day from a selection event. On such an event the matching view calls onSelected and the
 * others call onDeselected. refresh only re-signals onSelected for the matching view, and
 * registration changes redraw the adapter.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selbero.azimov.events.ScheduleDaySelectedEvent;
import com.selbero.azimov.model.EventBusProvider;
import com.selbero.azimov.services.RegistrationStateChangedEvent;

import common.eventbus.annotation.EventHandler;

public class ScheduleListView extends AzimovAdListView {

    /**
     * Starts at -1 until the first selection event arrives. Being static, it persists across every
     * instance.
     */
    private static int selectedDay = -1;

    public ScheduleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return the day index stored in this view's tag
     */
    private int getDayIndex() {
        return (Integer) getTag();
    }

    @Override
    protected void inflate(Context context) {
        super.inflate(context);
    }

    @Override
    public void refresh(String type) {
        super.refresh(type);

        if (selectedDay == this.getDayIndex()) {
            selectionHandler.onSelected();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration is tied to window attachment, so detached views receive no events.
        EventBusProvider.bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusProvider.bus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * On registration state is changed.
     */
    @EventHandler
    public void onRegistrationStateChanged(RegistrationStateChangedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when a new day is selected.
     */
    @EventHandler
    public void onScheduleDaySelected(ScheduleDaySelectedEvent event) {
        try {
            int day = getDayIndex();
            // The day is stored even when this view does not match, so a later refresh of the
            // matching view can reselect it.
            selectedDay = event.dayIndex;
            if (selectedDay == day) {
                selectionHandler.onSelected();
            } else {
                selectionHandler.onDeselected();
            }
        } catch (NumberFormatException e) {
            selectionHandler.onDeselected();
        }
    }

}
