package com.selbero.azimov.view;

import android.util.SparseArray;
import android.view.View;

/**
 * The views of one list row, kept by id so that binding a row looks them up once.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private long eventId = -1;

    public void put(int id, View view) {
        views.put(id, view);
    }

    public View get(int id) {
        return views.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) views.get(id);
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
