/*
 * Base class for content records built on DataObject, plus static helpers. The helpers check for
 * speakers through a configured query, open an event by refreshing its model, and play a sound by
 * opening the given link in an external app, first raising a silent music stream if allowed.
 * getShowMoreLabel maps the record's details display type to an extension key and returns that
 * extension's value.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.res.Settings;
import app.util.ApiSupport;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;

public abstract class ContentItem extends DataObject {

    public ContentItem(long serial, String recordId) {
        super(serial);
    }

    /**
     * A positive eventRef runs the configured query against serial. A missing query or no rows
     * gives false, and an eventRef of 0 or less gives true.
     */
    protected static boolean hasSpeakers(long serial, long eventRef) {
        if (eventRef > 0) {
            String query = Settings.getString("get_speakers_count_query");
            return !(query == null || !Event.hasRowsForId(query, serial));
        }
        return true;
    }
	
	public static void openDetails(long serial) {
        Event eventObject = new Event(serial);
        ReplaceInfoUtil.refreshModel(eventObject);
    }

    public static void playSound(FragmentActivity activity, String data) {
        if (!ApiSupport.requireNetwork()) {
            return;
        }

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            if (AppConfig.isIgnoreMuteButton() && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                // A silent stream is raised to 15% of its maximum, truncated: a maximum of 15
                // gives 2.
                int percent = (int) ((float) audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.15);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, percent, 0);
            }
        }

        AndroidUtils.WebLinkOpener.forUrl(activity, data).forceExternal().open();
    }

	public String getShowMoreLabel() {
		String parameter = getDetailsDisplayType();
		String descriptionShowMore =
				DetailsDisplay.findExtensionKey(parameter, "description_show_more");

		return getDataExtension(descriptionShowMore);
	}
}
