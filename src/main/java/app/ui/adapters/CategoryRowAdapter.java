/*
 * Shows category rows with a name, an optional record count and an optional thumbnail, and by
 * default navigates when a row is tapped. The default click handler rebuilds a Category from the
 * row's Long tag and posts a Nav through the event bus. It goes to the category list of the same
 * type when the category has children, otherwise to the matching item list; unknown types post
 * nothing. Cursor columns are read by position: 0 id, 1 count, 2 name, 3 picture URL.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.model.Category;

import java.util.ArrayList;
import java.util.List;

import bus.EventBus;
import app.config.AppConfig;
import app.events2.Nav;
import app.res.LayoutIds;
import app.res.ResourceIds;
import tasks.TaskWrapper;
import app.util.ImageUtil;
import app.util.ViewUtil;

/**
 * Individual category row adapter
 */
public class CategoryRowAdapter extends BaseRowAdapter {

    private String primaryColumn;
    private String secondaryColumn;
    /**
     * Chooses both the navigation route and the placeholder; it is compared with equals, so it
     * must be non-null.
     */
    private String categoryType;

    /**
     * Constructor
     *
     * @param context context
     */
    public CategoryRowAdapter(final Context context, Cursor cursor, final String categoryType) {
        // The anonymous listener captures context and categoryType, so clicks work against the
        // values given at construction.
        this(context, cursor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long tag = (Long) v.getTag();
                final Category item = new Category(categoryType, tag);
                // Queried for every tap, before the type is checked, even when the type matches no
                // route.
                boolean hasChildren = item.hasChildren(context);
                String category = "";

                // For example, an event_category with no children routes to "/events"; with
                // children it stays on "/event_category".
                if (categoryType.equals("event_category")) {
                    category = "/event_category";
                    if (!hasChildren) {
                        category = "/events";
                    }
                } else if (categoryType.equals("venue_category")) {
                    category = "/venue_category";
                    if (!hasChildren) {
                        category = "/venues";
                    }
                } else if (categoryType.equals("event_type_category")) {
                    category = "/index_category";
                    if (!hasChildren) {
                        category = "/indexes";
                    }
                }

                // Still empty when categoryType matched none of the three known types, so the tap
                // does nothing.
                if (!TextUtils.isEmpty(category)) {
                    Nav nav = new Nav(category);
                    // The category id from the tag is passed as a string value to the destination.
                    nav.setCategoryValue(String.valueOf(tag));
                    EventBus.post(new TaskWrapper(nav));
                }
            }
        }, categoryType);
    }

    /**
     * Constructor
     *
     * @param context           the context for the row
     * @param cursor            cursor
     * @param onClickListener   the on click listener
     * @param categoryType      the category type
     */
    public CategoryRowAdapter(Context context, Cursor cursor, View.OnClickListener onClickListener, final String categoryType) {
        super(context, cursor, onClickListener);
        this.categoryType = categoryType;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super
        super.bindView(view, context, cursor);

        // read the views
        final View details = view.findViewById(ResourceIds.rowFavorite);
        // Category rows never show the favorite control, so it is hidden on every bind.
        details.setVisibility(View.GONE);
        final ImageView imageView = view.findViewById(ResourceIds.rowImage);
        final TextView nameView = view.findViewById(ResourceIds.rowName);

        // A one-entry mask holding "section" is handed to bindDetailsWithTitle together with the
        // two column names.
        final List<String> mask = new ArrayList<String>(1);
        mask.add("section");

        bindDetailsWithTitle(context, view, cursor, mask, primaryColumn, secondaryColumn);
        // read
        final long versionId = cursor.getLong(0);
        // The tag must be a Long because the default click listener casts it back.
        bindRowTag(view, versionId);


        // check if the thumbnail is to be shown
        if (AppConfig.isShowCategoryRowThumbnail()) {
            imageView.setVisibility(View.VISIBLE);


            // placeholder specification
            Drawable placeholder;

            if (categoryType.equals("event_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.EVENT);
            } else if (categoryType.equals("event_type_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.INDEX);
            } else if (categoryType.equals("venue_category")) {
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.VENUE);
            } else{
                placeholder = ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.GENERIC);
            }

            // An id of -1 shows the placeholder directly without starting an image request.
            if (versionId != -1) {
                ImageUtil.ImageRequest
                        .createFromString(imageView, cursor.getString(3))
                        .setPlaceholder(placeholder)
                        .load();
            } else {
                imageView.setImageDrawable(placeholder);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        // get the name and the count
        String categoryName = cursor.getString(2);

        // append the count unless it is hidden
        if (!AppConfig.isSubCategoryRecordsAmtInCellHide()) {
            int count = cursor.getInt(1);
            // A count of 12 turns "Music" into "Music (12)"; a negative count leaves the name
            // unchanged.
            categoryName += count >= 0
                    ? " (" + count + ")"
                    : "";
        }
        nameView.setText(categoryName);
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return LayoutIds.imageRow;
    }
}
