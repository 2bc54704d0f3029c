package browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import app.events2.Nav;
import com.selbero.azimov.DualPanelActivity;

/**
 * Opens a web page in a custom tab coloured from the app's colour resources, or in any browser
 * when custom tabs are not available; a path of the app opens its screen.
 */
public final class BrowserLauncher {
    private final int toolbarColorRes;
    private final int secondaryToolbarColorRes;
    private final boolean showTitle;

    private BrowserLauncher(Builder builder) {
        this.toolbarColorRes = builder.toolbarColorRes;
        this.secondaryToolbarColorRes = builder.secondaryToolbarColorRes;
        this.showTitle = builder.showTitle;
    }

    public void launch(Activity activity, Uri uri) {
        if (uri.getScheme() == null) {
            // a path of the app (the terms of use): its screen opens in the app, on a back stack of its own
            Nav nav = new Nav(uri);
            nav.setRoot(Boolean.TRUE);
            activity.startActivity(new Intent(activity, DualPanelActivity.class).setData(nav.toUri()));
            return;
        }
        CustomTabColorSchemeParams.Builder colors = new CustomTabColorSchemeParams.Builder();
        if (toolbarColorRes != 0) {
            colors.setToolbarColor(ContextCompat.getColor(activity, toolbarColorRes));
        }
        if (secondaryToolbarColorRes != 0) {
            colors.setSecondaryToolbarColor(ContextCompat.getColor(activity, secondaryToolbarColorRes));
        }
        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(colors.build())
                .setShowTitle(showTitle)
                .build();
        try {
            intent.launchUrl(activity, uri);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
                // no browser on the device
            }
        }
    }

    public static class Builder {
        private int toolbarColorRes;
        private int secondaryToolbarColorRes;
        private boolean showTitle;

        public Builder setToolbarColor(int colorRes) {
            this.toolbarColorRes = colorRes;
            return this;
        }

        public Builder setSecondaryToolbarColor(int colorRes) {
            this.secondaryToolbarColorRes = colorRes;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public BrowserLauncher build() {
            return new BrowserLauncher(this);
        }
    }
}
