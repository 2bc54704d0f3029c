package app.detail;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.config.SemanticsStrings;
import app.events2.FavoriteChangeEvent;
import app.res.LayoutIds;
import app.res.ResourceIds;
import tabs.ImageCache;

import bus.EventBus;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.FavoriteView;

import app.items.DetailsItem.Status;
import app.items.FragmentRefProvider;
import app.navigation.LazyItem;

/**
 * Section that renders the favorite state of the model
 * and lets the user toggle it.
 */
public class FavoriteSection extends BaseCardSection implements LazyItem {

    public FavoriteSection(Cursor c, FragmentRefProvider p, DataObject dataObject) {
        super(c, p, dataObject);
    }

    /**
     * Performs click on the favorite view so that
     * we save the added state to our data
     */
    private static void performFavoriteClick(View v) {
        // A click anywhere on the row is forwarded to the FavoriteView's icon, whose handler saves
        // the change.
        v.findViewById(ResourceIds.favoriteIcon).performClick();
    }

    /**
     * Helper method for binding the text value to the favorite view
     */
    private void bindFavoriteText(View v) {
        // Tolerates a null view, since a favorite change event can arrive before the row is built.
        if (v != null) {
            TextView text = v.findViewById(ResourceIds.favoriteText);
            text.setText(getFavoriteLabel(model.isFavorite()));
        }
    }

    /**
     * Gets the favorite text
     */
    protected String getFavoriteLabel(boolean hasFav) {
        // Labels are upper-cased with the default locale.
        String add = SemanticsStrings.detailFavoriteAdd(model.getType()).toUpperCase();
        String added = SemanticsStrings.detailFavoriteAdded(model.getType()).toUpperCase();
        return hasFav ? added : add;
    }

    protected boolean isFavoriteAllowed() {
        // no need to allow
        // for current attendee
        if (model instanceof Attendee) {
            // The current attendee cannot favorite themselves, so the section is not attached.
            if (model.getVersion() == AttendeeService.getInstance().getAttendeeId()) {
                return false;
            }
        }

        // if we have no details display type then we cannot use this favorite section
        String detailsType = model.getDetailsDisplayType();
        // An empty display type, or one not cached in ImageCache, detaches the section.
        if (TextUtils.isEmpty(detailsType)) {
            return false;
        }

        return ImageCache.getInstance().isSupported(detailsType);
    }

    @Override
    protected View createView(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.favoriteSection, parent, false);

        FragmentActivity a = getActivity();
        // Without an activity the row is returned unbound and without a click handler.
        if (a != null) {
            FavoriteView favoriteView = v.findViewById(ResourceIds.favoriteView);
            favoriteView.bind(model, "", a);
            bindFavoriteText(v);
            v.setOnClickListener(FavoriteSection::performFavoriteClick);
        }

        return v;
    }

    @Override
    public void onStart() {
        // Registration here is paired with unregister in onStop, so change events are received
        // only between start and stop.
        EventBus.register(this);
    }

    @Override
    public Status getStatus() {
        if (isFavoriteAllowed()) {
            return super.getStatus();
        }
        return Status.NOT_ATTACHED;
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }

    /**
     * Binds the favorite text to this favorite
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        // Only events that include this model rebind the label.
        if (event.findFavorite(model) != null) {
            bindFavoriteText(rootView);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
