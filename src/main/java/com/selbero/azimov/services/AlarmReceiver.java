/*
 * Turns an alarm broadcast into a notification that opens the launch activity, using the extras
 * "requestCode", "title" and "subtitle", then removes the stored reminder whose id matches that
 * request code.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;

import app.data2.EventFavorites;

import app.util.LogUtil;
import app.util.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String title = "Reminder";
        int eid = 0;
        String message = null;
        try {
            Bundle bundle = intent.getExtras();
            eid = bundle.getInt("requestCode");
            title = bundle.getString("title");
            message = bundle.getString("subtitle");
        } catch (Exception e) {
            LogUtil.logWarning("AlarmReceiver", e.toString());
            message = "";
        }
        NotificationHelper.showActivityNotification(context, title, message, Loader.getLaunchActivityClass(), eid);
        EventFavorites.removeReminder(eid, true);
    }
}
