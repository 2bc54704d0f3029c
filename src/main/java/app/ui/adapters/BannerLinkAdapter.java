/*
 * Binds banner rows from a cursor: column 1 is the title, column 2 the image URL and column 3 an
 * optional URL that the image opens when tapped. Each row uses the banner link layout, after the
 * base class has done its own binding.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;
import app.util.ImageUtil;

public class BannerLinkAdapter extends BaseRowAdapter {
    private String category;

    public BannerLinkAdapter(final Context context) {
        super(context, null, null);
    }

    @Override
    public void bindView(final View convertView, final Context context, final Cursor c) {
        super.bindView(convertView, context, c);
        bindSingleDetail(context, convertView, c, category);

        final TextView title = convertView.findViewById(ResourceIds.title);
        title.setText(c.getString(1));

        final ImageView image = convertView.findViewById(ResourceIds.icon);
        ImageUtil.ImageRequest.createFromString(image, c.getString(2)).load();

        final String url = c.getString(3);
        // Rows are recycled, so when the URL is empty the earlier listener is cleared and the
        // image is made not clickable; otherwise a stale link could open.
        if(!TextUtils.isEmpty(url)) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AndroidUtils.WebLinkOpener.forUrl(activity, url).open();
                }
            });
        } else {
            image.setOnClickListener(null);
            image.setClickable(false);
        }
    }

    @Override
    protected int getLayoutId(final Cursor c) {
        return LayoutIds.bannerLinkRow;
    }
}
