/*
 * Builds the contents of Google Maps info windows from a single inflated view that every marker
 * reuses. The marker's snippet is parsed into a MarkerTag whose type selects the binding. Venue
 * markers show the venue picture, then an event count, or failing that the subtitle. User pins
 * show a fixed pin icon. Because the map draws the info window once, an image that finishes
 * loading later triggers showInfoWindow to redraw it, and this happens at most once per marker id.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Venue;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PluralRes;
import app.res.ResourceIds;
import app.util.FileCache;
import app.util.ImageUtil;
import app.util.ViewUtil;

import common.ResultCallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.HashSet;
import java.util.Set;

/**
 * Info window adapter for venue and user pin markers.
 */
public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * One view is shared by all markers, so bindMarker must reset every field it touches before
     * binding the next marker.
     */
    private final View rootView;

    public MarkerInfoAdapter(ViewGroup root) {
        Context appContext = Controller.getAppContext();
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated with the application context and not attached to root; root only supplies the
        // layout parameters.
        rootView = inflater.inflate(LayoutIds.markerInfoRow, root, false);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // return the content of the tooltip
        bindMarker(marker, rootView);
        // Returning contents while getInfoWindow returns null keeps the map's default window frame
        // around this view.
        return rootView;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // return the frame of the tooltip, null uses default
        return null;
    }

    /**
     * Bind a tag to a venue marker
     *
     * @param marker the marker
     * @param root   the root
     */
    private void bindMarker(Marker marker, View root) {
        // Find relevant elements
        ImageView iconView = root.findViewById(ResourceIds.markerIcon);
        // These three views are all that bindMarker fills; each branch below sets every one of
        // them.
        TextView nameView = root.findViewById(ResourceIds.markerName);
        TextView detailView = root.findViewById(ResourceIds.markerDetail);

        // Clears state left by the previously shown marker, since the view is reused.
        iconView.setImageDrawable(null);
        nameView.setText(marker.getTitle());
        detailView.setVisibility(View.GONE);

        // A snippet that is not in the three-part form gives null, and the window then shows just
        // the title.
        MarkerTag tag = parseMarkerTag(marker);
        if (tag != null) {
            MarkerTag.MarkerType markerType = tag.markerType;
            if (markerType == MarkerTag.MarkerType.VENUE) {
                Venue venue = new Venue(tag.venueId);

                // Check if we have a map icon (note we're ignoring venue category)
                String mapIcon = venue.getPictureUrl();

                // A venue with no picture URL gets the venue placeholder directly and starts no
                // load.
                if (!TextUtils.isEmpty(mapIcon)) {
                    // If it's not cached, then set it to notify on load
                    if (!FileCache.getInstance().hasFile(mapIcon)) {
                        // The map renders the info window as a snapshot, so an image that arrives
                        // asynchronously would not appear until the window is shown again; the
                        // success callback does that.
                        ImageUtil.ImageRequest.createFromString(iconView, mapIcon)
                                .setPlaceholder(ViewUtil.getPlaceholder(Controller.getAppContext(), ViewUtil.PlaceholderType.VENUE))
                                .setOnSuccess(new ResultCallback() {
                                    @Override
                                    public void onResult(Boolean data) {
                                        // Tracked per marker. Only the first successful uncached
                                        // load for each marker re-shows its info window.
                                        if (reshownMarkers.add(marker.getId())) {
                                            marker.showInfoWindow();
                                        }
                                    }
                                })
                                .load();
                    } else {
                        // Already cached, load it directly
                        ImageUtil.ImageRequest.createFromString(iconView, mapIcon)
                                .load();
                    }
                } else {
                    // The placeholder is set synchronously because no load will follow that could
                    // replace it.
                    iconView.setImageDrawable(ViewUtil.getPlaceholder(Controller.getAppContext(), ViewUtil.PlaceholderType.VENUE));
                }
                nameView.setText(marker.getTitle());

                // A positive count takes priority over the subtitle; the subtitle is used only
                // when the count is zero or below.
                int count = venue.countEvents(true);
                if (count > 0) {
                    // Show number of events
                    String countString = Controller.getAppContext().getResources().getQuantityString(PluralRes.eventCount, count, count);
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(countString);
                } else {
                    // If no events, try and show venue subtitle
                    String subtitle = venue.getSubtitle();
                    if (!TextUtils.isEmpty(subtitle)) {
                        detailView.setVisibility(View.VISIBLE);
                        detailView.setText(subtitle);
                    } else {
                        detailView.setVisibility(View.GONE);
                    }
                }
            } else if (markerType == MarkerTag.MarkerType.USER_PIN) {
                // User pins show a fixed drawable and never show the detail line.
                iconView.setImageDrawable(ContextCompat.getDrawable(Controller.getAppContext(), DrawableResIds.userPin));
                nameView.setText(marker.getTitle());
                detailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by every marker shown through this adapter and never cleared here, so each marker id
     * gets at most one redraw for the adapter's lifetime.
     */
    private final Set<String> reshownMarkers = new HashSet<>();

    /**
     * Parse a marker tag
     *
     * @param marker the marker
     * @return the tag
     */
    protected MarkerTag parseMarkerTag(Marker marker) {
        String id = marker.getSnippet();
        // The snippet must have exactly three parts separated by "-". For example "VENUE-42-x"
        // becomes type VENUE, serial 42, with the third part ignored. "VENUE-42" or any value
        // containing an extra "-" gives null.
        String[] split = id.split("-");
        if (split.length == 3) {
            return new MarkerTag(split[0], split[1], split[2]);
        } else {
            return null;
        }
    }

    /**
     * Holds the parsed marker type and serial; markerType stays null when the name matches neither
     * enum constant, and then bindMarker binds only the title.
     */
    public static class MarkerTag {

        public enum MarkerType {
            VENUE,
            USER_PIN
        }

        public long venueId;
        public MarkerType markerType;

        MarkerTag(String className, String venueSerial) {
            if (className.equals(MarkerType.VENUE.name())) {
                markerType = MarkerType.VENUE;
            } else if (className.equals(MarkerType.USER_PIN.name())) {
                markerType = MarkerType.USER_PIN;
            }

            try {
                // The serial is parsed as an int and widened to long, so a value outside the int
                // range, such as "3000000000", fails like any non-number and becomes 0.
                this.venueId = Integer.parseInt(venueSerial);
            } catch (NumberFormatException ex) {
                this.venueId = 0;
            }
        }

        MarkerTag(String className, String venueSerial, String suffix) {
            // The third snippet part is accepted only to match the three-part format and is
            // otherwise discarded.
            this(className, venueSerial);
        }
    }
}
