/*
 * Inflates the name row layout, applies the name row primary and secondary colors, and fills in
 * the item's name and subtitle. When the item has a colored category, a badge shows the category
 * name in that category's own background and text colors. Otherwise the badge keeps whatever
 * visibility the layout gives it.
 */
package app.detail;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.items.FragmentRefProvider;
import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.ViewUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;

/**
 * <p>Show the name and the subtitle of the details object</p>
 * <p>
 */
public class NameRow extends BaseCardSection {

    public NameRow(Cursor cursor, FragmentRefProvider ref, DataObject item) {
        super(cursor, ref, item);
    }

    @Override
    protected View createView(ViewGroup parent) {
        final LayoutInflater i = LayoutInflater.from(getContext());
        final View v = i.inflate(LayoutIds.nameRow, parent, false);
        final TextView nameView = v.findViewById(ResourceIds.name);
        final TextView subView = v.findViewById(ResourceIds.subtitle);
        ViewUtil.applyItemStyle(getActivity(), v, "", "", ColorResIds.nameRowPrimary, ColorResIds.nameRowSecondary);
        nameView.setText(item.name());
        // The item is read as an Event to get its colored category; a null result leaves the badge
        // untouched.
        EventCategory ec = ((Event) item).getCategoryWithColor();
        if (ec != null) {
            String bg = ec.getBackgroundColor();
            String fg = ec.getTextColor();
            // The badge is shown only when both color strings are non-empty.
            if (!TextUtils.isEmpty(bg) && !TextUtils.isEmpty(fg)) {
                TextView category = v.findViewById(ResourceIds.category);
                // Each parsed color is applied only when parseHexColor returns non-null. An
                // unparsable string leaves that color as the layout default, while the text and
                // visibility are still set.
                Integer bgBack = ViewUtil.parseHexColor(bg);
                if (bgBack != null) {
                    category.setBackgroundColor(bgBack);
                }
                Integer bgFore = ViewUtil.parseHexColor(fg);
                if (bgFore != null) {
                    category.setTextColor(bgFore);
                }
                category.setText(ec.name());
                category.setVisibility(View.VISIBLE);
            }
        }
        subView.setText(item.getSubtitle());
        return v;
    }
}
