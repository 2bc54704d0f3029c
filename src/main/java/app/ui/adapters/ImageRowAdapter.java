/*
 * Binds rows from a cursor whose columns are 0 id, 1 display text and 2 picture URL. Each row is
 * tagged with its id, the text is shown as the name, and a thumbnail with the attendee placeholder
 * is loaded only when the attendee category thumbnail setting is on. Unlike the other row
 * adapters, bindView does not call the base bindView.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ViewUtil;

/**
 * Image Row Adapter
 */
public class ImageRowAdapter extends BaseRowAdapter {

    public ImageRowAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, null, onClickListener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long versionId = cursor.getLong(0);
        final String resource = cursor.getString(1);
        final String pictureUrl = cursor.getString(2);
        // Tagging the row lets the click listener passed to the constructor find the id.
        bindRowTag(view, versionId);

        // name
        final TextView nameView = view.findViewById(ResourceIds.rowName);
        setRowText(nameView, resource);

        // image
        final ImageView imageView = view.findViewById(ResourceIds.rowImage);


        // check if image code is enabled
        if (AppConfig.isShowAttendeeCategoryRowThumbnail()) {
            setVisible(imageView, true);
            loadRowImage(imageView, pictureUrl, ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
        } else {
            setVisible(imageView, false);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutIds.imageRow;
    }
}
