/*
 * Opens this span's URL when the link is tapped. If the context is a FragmentActivity, the URL
 * goes through an AndroidUtils.WebLinkOpener; any other context hands the URL straight to
 * AndroidUtils.openUrl.
 */
package app.util;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

/**
 * A clickable url span implementation.
 */
public class ClickableUrlSpan extends URLSpan {

    private boolean underline;
    private Context context;

    public ClickableUrlSpan(@NonNull String url, boolean underline, Context context) {
        super(url);
        this.underline = underline;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (this.context instanceof FragmentActivity) {

            AndroidUtils.WebLinkOpener l = AndroidUtils.WebLinkOpener.forUrl((FragmentActivity) this.context, this.getURL());

            // The underline flag is read only here, where it turns on the opener's dialog before
            // open() is called.
            if (this.underline) {
                l.enableDialog();
            }

            l.open();
        } else {
            //else just open
            AndroidUtils.openUrl(this.context, this.getURL());
        }
    }
}
