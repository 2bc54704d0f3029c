package config;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

import app.res.Settings;
import app.util.FileCache;
import app.util.ImageUtil;

/**
 * The interstitial ad shown while the app starts, as the event's settings give it: how often and
 * how long it shows, its portrait and landscape images, its fallback drawable and its click url.
 */
public final class InterstitialConfig {

    private InterstitialConfig() {
    }

    /**
     * True when the settings name a portrait or a landscape image.
     */
    public static boolean hasAdImage() {
        return !TextUtils.isEmpty(Settings.getString("CONFIG_interstitial_portrait_url"))
                || !TextUtils.isEmpty(Settings.getString("CONFIG_interstitial_landscape_url"));
    }

    /**
     * The drawable shown when there is no ad image.
     */
    public static String getImageResourceName() {
        return Settings.getStringValue("CONFIG_interstitial_drawable", "interstitial");
    }

    public static int getDisplaySeconds() {
        return Settings.getInt("CONFIG_interstitial_display_seconds", 5);
    }

    public static int getFrequencyHours() {
        return Settings.getInt("CONFIG_interstitial_frequency_hours", 24);
    }

    public static String getClickUrl() {
        return Settings.getString("CONFIG_interstitial_click_url");
    }

    /**
     * Fetches the image into the file cache when needed, so it must not run on the main thread;
     * null when there is none.
     */
    public static Bitmap getPortraitBitmap(int width, int height) {
        return loadBitmap(Settings.getString("CONFIG_interstitial_portrait_url"), width, height);
    }

    public static Bitmap getLandscapeBitmap(int width, int height) {
        return loadBitmap(Settings.getString("CONFIG_interstitial_landscape_url"), width, height);
    }

    private static Bitmap loadBitmap(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = FileCache.getInstance().fetchFile(url);
        return file == null ? null : ImageUtil.decodePath(file.getPath(), new ImageUtil.ImageSize(width, height));
    }
}
