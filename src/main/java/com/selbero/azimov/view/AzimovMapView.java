/*
 * A map view that requests a new layout pass for every ScrollEvent posted on the event bus. It
 * subscribes only while attached: it registers on attach and unregisters on detach, so a detached
 * map receives no events.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

import bus.EventBus;
import com.squareup.otto.Subscribe;
import events.ScrollEvent;

public class AzimovMapView extends MapView {
    public AzimovMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        EventBus.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The event's contents are ignored. Each event only triggers requestLayout.
     */
    @Subscribe
    public void onScrollChanged(ScrollEvent scrollEvent) {
        this.requestLayout();
    }
}
