/*
 * Binds favorite rows from a cursor whose columns are read by position: 0 is the row id, 2 the
 * display text, 5 a comma-separated list of child ids and 6 a hex color. A row with no child ids
 * shows a favorite toggle, selected when its own id is in the favoriteIds set supplied by the
 * caller. A row with child ids hides the toggle and shows how many of those children are in
 * favoriteIds, as a number or an all-selected text. When none of them are, it shows only an end
 * margin. newView stamps each new row with the tag string given at construction.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.util.AndroidUtils;
import app.util.ViewUtil;

import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;

import java.util.HashSet;
import java.util.Set;

public class FavoriteVenueCursorAdapter extends BaseRowAdapter {

    /**
     * Written onto every row created by newView under the sourceTagKey key, alongside the plain
     * tag that bindView sets.
     */
    private String tagValue;
    /**
     * The constructor replaces this empty default with the caller's set by reference, so later
     * changes the caller makes to that set show up on the next bind.
     */
    private Set<Long> favoriteIds = new HashSet<>();

    public FavoriteVenueCursorAdapter(Context context, String tag, View.OnClickListener onClickListener, Set<Long> favoriteIds) {
        super(context, null, onClickListener);

        this.tagValue = tag;
        this.favoriteIds = favoriteIds;
    }

    protected boolean isFavorite(long id) {
        return favoriteIds.contains(id);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView imageLine = view.findViewById(ResourceIds.rowImage);
        TextView name = view.findViewById(ResourceIds.rowName);
        ImageView favorited = view.findViewById(ResourceIds.favoriteToggle);
        TextView count = view.findViewById(ResourceIds.selectionCount);
        View endMargin = view.findViewById(ResourceIds.endMargin);

        // Columns are positional, so the layout depends on the cursor's projection order; a
        // projection that reorders columns would bind the wrong values.
        long id = cursor.getLong(0);
        String contentText = cursor.getString(2);
        cursor.getString(3);
        String venueIds = cursor.getString(5);
        Set<Long> venueSet = new HashSet<Long>();
        // An empty string or the literal "0" both mean there are no child ids. For example "3,7"
        // becomes {3, 7}. Any entry that is not a valid long makes Long.parseLong throw during
        // binding.
        if (!TextUtils.isEmpty(venueIds) && !venueIds.equals("0")) {
            String[] venues = TextUtils.split(venueIds, ",");
            for (String v : venues) {
                venueSet.add(Long.parseLong(v));
            }
        }

        String backgroundColor = cursor.getString(6);

        // Stores the row id as the view's plain tag. This does not clash with the keyed source tag
        // set in newView, because setTag(key, value) uses a separate slot.
        view.setTag(id);

        // A color that cannot be parsed yields null, and then the color strip is hidden instead of
        // painted.
        Integer imageLineColor = ViewUtil.parseHexColor(backgroundColor);
        if (imageLineColor != null) {
            setRowBackground(imageLine, new ColorDrawable(imageLineColor));
            imageLine.setVisibility(View.VISIBLE);
        } else {
            imageLine.setVisibility(View.GONE);
        }

        name.setText(contentText);

        // Only the child ids that are favorites count. For example, favorites {3, 9} and children
        // {3, 7} give a count of 1, which is shown as "1". Favorites {3, 7} with the same children
        // give 2, which equals the set size and shows the all-selected text.
        Set<Long> intersection = AndroidUtils.intersect(this.favoriteIds, venueSet);
        int count_venues = intersection.size();
        // Check whether venue has any venues set, if not then just set it as a venue favorite
        if (venueSet.isEmpty()) {
            favorited.setImageDrawable(Theme.getDrawableResource(context, DrawableResIds.favoriteIcon));
            favorited.setSelected(isFavorite(id));
            favorited.setContentDescription(context.getString(isFavorite(id) ? StringRes.favoriteSelectedDesc : StringRes.favoriteUnselectedDesc));

            favorited.setVisibility(View.VISIBLE);
            count.setVisibility(View.GONE);
            endMargin.setVisibility(View.GONE);
        } else {
            // If there are no venues selected
            if (count_venues == 0) {
                count.setVisibility(View.GONE);
                endMargin.setVisibility(View.VISIBLE);
            } else {
                String displayCount;
                // If they've selected all of them, show a check
                if (venueSet.size() == count_venues) {
                    displayCount = context.getString(StringRes.allSelectedText);
                    count.setContentDescription(context.getString(StringRes.allSelectedDesc));
                } else {
                    // The accessibility description carries the same number as the visible text,
                    // so screen readers announce the count and not just the digit.
                    displayCount = Integer.toString(count_venues);
                    count.setContentDescription(context.getString(StringRes.selectedCountDesc, count_venues));
                }

                int textColor = Theme.ColorBuilder.of(context).setDefaultResource(ColorResIds.countTextColor).resolveColorOrDefault();
                Drawable background = Theme.DrawableBuilder.of(context).setDefaultResource(DrawableResIds.countBadge).build();

                count.setText(displayCount);
                count.setTextColor(textColor);

                ResourceUtils.setBackground(count, background);

                endMargin.setVisibility(View.GONE);
                count.setVisibility(View.VISIBLE);
            }

            favorited.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return super.getView(position, convertView, viewGroup);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View row = super.newView(context, cursor, viewGroup);
        // The tag is keyed so that it survives bindView, which overwrites the plain tag with the
        // row id on every bind.
        row.setTag(ResourceIds.sourceTagKey, tagValue);
        return row;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same layout, whichever of the two binding modes it takes.
        return LayoutIds.favoriteVenueRow;
    }
}
