/*
 * Publishes the stored application shortcuts as the launcher's dynamic shortcuts. publish reads
 * the rows on the disk thread pool and keeps those with a title, up to the system's per-activity
 * limit. For each, it builds a VIEW intent carrying the row's link for the given activity, and an
 * icon from createIcon: a filled circle with a tinted drawable on top. The result replaces the
 * whole dynamic set. clear removes all dynamic shortcuts.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.core.ThreadPools;
import app.res.ColorResIds;
import app.res.DrawableResIds;

import com.selbero.azimov.model.Theme;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPublisher {

    private final Context context;

    /**
     * Activity that every published shortcut's intent opens.
     */
    private final Class activityClass;

    private final ShortcutManager shortcutManager;

    public ShortcutPublisher(Context context, Class activityClass) {
        this.context = context;
        this.shortcutManager = context.getSystemService(ShortcutManager.class);
        this.activityClass = activityClass;
    }

    private Icon createIcon(ApplicationShortcut applicationShortcut, Point point, Rect rect, Paint paint, int tintColor) {
        String iconName = applicationShortcut.getPictureUrl();
        if (TextUtils.isEmpty(iconName)) {
            // Rows without a picture fall back to a fixed theme icon name.
            iconName = "nav_eventbase";
        }
        Bitmap createBitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);

        // integer halves, as the circle is centred on whole pixels
        float centerX = point.x / 2;
        int height = point.y;
        // The radius is 45% of the height, so for 48 pixels the circle has a diameter of 43.2 and
        // stays inside the bitmap.
        canvas.drawCircle(centerX, height / 2, ((float) height) * 0.45f, paint);

        Drawable drawable = Theme.getDrawable(iconName, true);
        if (drawable == null) {
            // A theme icon that cannot be found is replaced by the bundled default shortcut icon.
            drawable = ContextCompat.getDrawable(this.context, DrawableResIds.default_shortcut_icon);
        }
        drawable.setBounds(rect.left, rect.top, rect.right, rect.bottom);
        drawable.setTint(tintColor);
        drawable.draw(canvas);
        return Icon.createWithBitmap(createBitmap);
    }

    public void publish(ApplicationShortcutDao applicationShortcutDao) {
        ThreadPools.getDiskPool().executeRunnable(new Runnable() {
            ApplicationShortcutDao dao = applicationShortcutDao;

            @Override
            public void run() {
                List<ApplicationShortcut> shortcuts = this.dao.getShortcuts();
                ArrayList<ShortcutInfo> shortcutInfos = new ArrayList<>();
                int shortcutCountPerActivity = shortcutManager.getMaxShortcutCountPerActivity();
                int iconMaxWidth = shortcutManager.getIconMaxWidth();
                int iconMaxHeight = shortcutManager.getIconMaxHeight();
                Point point = new Point(iconMaxWidth, iconMaxHeight);
                // The drawable is inset by 20% on each side; for a 100x100 icon the rect is
                // (20,20,80,80), so the glyph fills the middle 60% of the circle.
                Rect rect = new Rect((int) (((double) iconMaxWidth) * 0.2d), (int) (((double) iconMaxHeight) * 0.2d), (int) (((double) iconMaxWidth) * 0.8d), (int) (((double) iconMaxHeight) * 0.8d));

                int color = ContextCompat.getColor(ShortcutPublisher.this.context, ColorResIds.shortcut_icon_tint);
                int color2 = ContextCompat.getColor(ShortcutPublisher.this.context, ColorResIds.shortcut_icon_background);

                Paint paint = new Paint();
                paint.setColor(color2);
                int i = 0;
                // The loop ends when the rows run out or the cap is reached; with a cap of 4 and
                // five rows whose second title is empty, rows 1, 3, 4 and 5 are published.
                while (i < shortcuts.size() && shortcutInfos.size() < shortcutCountPerActivity) {
                    ApplicationShortcut applicationShortcut = shortcuts.get(i);
                    String title = applicationShortcut.getTitle();
                    // The index advances before the title check, so skipped rows still move the
                    // loop on.
                    i++;
                    if (!TextUtils.isEmpty(title)) {
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity on
                        // top of the stack instead of stacking a new one.
                        Intent intent = new Intent(ShortcutPublisher.this.context, ShortcutPublisher.this.activityClass).setAction("android.intent.action.VIEW").setData(applicationShortcut.getLinkUri()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // The serial serves as the shortcut id, so a row keeps the same id across
                        // publishes.
                        shortcutInfos.add(new ShortcutInfo.Builder(ShortcutPublisher.this.context, String.valueOf(applicationShortcut.getSerial())).setShortLabel(title).setIcon(createIcon(applicationShortcut, point, rect, paint, color)).setIntent(intent).build());
                    }
                }
                // The whole dynamic set is replaced, so an empty list removes every dynamic
                // shortcut.
                ShortcutPublisher.this.shortcutManager.setDynamicShortcuts(shortcutInfos);
            }
        });
    }

    public void clear() {
        this.shortcutManager.removeAllDynamicShortcuts();
    }
}
