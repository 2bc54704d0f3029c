/*
 * Fills the header built by HeaderSectionImpl with a meeting's name and, when present, its
 * location, both using the alignment the header was built with. The model is cast to Meeting, so
 * any other model type makes getMeeting fail with a cast error.
 */
package app.detail;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import app.res.ResourceIds;
import app.social.types.LayoutStyle;
import app.util.AndroidUtils;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Meeting;

import app.items.FragmentRefProvider;

/**
 * Header section showing the name and location of a meeting.
 */
public class NamedTextSection extends HeaderSectionImpl {

    public NamedTextSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
    }

    @Override
    protected View buildHeaderView(LayoutStyle type, View parent, int alignment) {
        View v = super.buildHeaderView(type, parent, alignment);

        TextView name = v.findViewById(ResourceIds.nameText);
        TextView title = v.findViewById(ResourceIds.locationText);

        Meeting e = getMeeting();
        name.setText(e.name());
        name.setGravity(alignment);
        name.setVisibility(View.VISIBLE);

        final String location = e.getLocation();
        // A location with no text hides the location line altogether, so it leaves no blank gap
        // under the name.
        if(AndroidUtils.hasText(location)) {
            title.setText(location);

            title.setGravity(alignment);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Convenience method for getting the model as a {@link Meeting}.
     */
    public Meeting getMeeting() {
        return (Meeting) model;
    }
}
