/*
 * Reuses the event row binding for registration rows, with compact dates always on. A theme
 * integer decides whether the top-right text and image are bound normally or both hidden.
 */
package app.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.res.ResourceIds;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.ViewHolder;

/**
 * An adapter for registration rows.
 */
public class RegistrationRowAdapter extends EventAdapter {

    /**
     * @param activity        the activity
     * @param cursor          the data
     * @param onClickListener the row click listener
     */
    public RegistrationRowAdapter(FragmentActivity activity, Cursor cursor, View.OnClickListener onClickListener) {
        super(activity, cursor, onClickListener);

        // Set once at construction, so every row this adapter binds uses compact dates.
        setCompactDates(true);
    }

    @Override
    protected void bindTopRightImage(ViewHolder holder, int position, Context context, Event event) {
        // A missing theme value defaults to 0, which keeps the normal binding; any non-zero value
        // hides both top-right views without calling super.
        if (Theme.getIntValue("registration_required_hide_top_right_image", 0) == 0) {
            super.bindTopRightImage(holder, position, context, event);
        } else {
            TextView topRight = (TextView) holder.findView(ResourceIds.topRightText);
            ImageView topRightImage = (ImageView) holder.findView(ResourceIds.topRightImage);
            setVisible(topRight, false);
            setVisible(topRightImage, false);
        }
    }
}
