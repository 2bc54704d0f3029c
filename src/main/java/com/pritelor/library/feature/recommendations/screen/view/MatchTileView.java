/*
 * Tile that shows one match recommendation: picture, title, subtitle, phrase, background colour
 * and favourite button, plus optional time and venue lines for event models. TileView's
 * constructor calls inflateViews, which maps the child views and applies the Theme switches and
 * height ratio once. bind later calls bindData to fill those views for each tile. Theme flags
 * decide which parts appear. onMeasure derives the height from the width and the parsed ratio,
 * except for tiles of weight 1.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.view.FavoriteView;

import app.util.AndroidUtils;
import app.util.ImageUtil;

import ids.ColorIds;
import ids.LayoutIds;
import ids.ViewIds;

import recommendationdata.MatchRecommendation;

public class MatchTileView extends TileView {

    // Views
    private ImageView pictureView;
    private TextView timeView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView phraseView;
    private TextView venueView;
    private FavoriteView favoriteView;
    private View backgroundView;

    // Details
    private double fixedRatio;

    public MatchTileView(Context context) {
        super(context);
    }


    /**
     * Time and venue are each shown behind their own Theme flag.
     */
    private void bindSessionInfo(Event session) {
        if (Theme.getBoolean("matches_tile_show_time", true)) {
            String time = Event.formatDateRangeDefault(
                    session.getStartDate(), session.getStopDate(), session.getTimeDisplay());
            timeView.setText(time);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }

        if (Theme.getBoolean("matches_tile_show_venue", false)) {
            // Hidden first, so the venue line only appears when the event has a venue id other
            // than -1 and that venue has a non-empty name.
            venueView.setVisibility(GONE);
            long venueId = session.getVenueIdValue();
            if (venueId != -1) {
                Venue v = new Venue(venueId);
                String venueName = v.name();
                if (AndroidUtils.hasText(venueName)) {
                    venueView.setText(venueName);
                    venueView.setVisibility(VISIBLE);
                }
            }
        } else {
            venueView.setVisibility(GONE);
        }
    }

    private void bindPicture() {
        // The placeholder colour is used both while the image loads and as the only fill when
        // pictures are turned off.
        final int color = Theme.getColor(Controller.getAppContext(), ColorIds.tile_placeholder);

        final ColorDrawable cd = new ColorDrawable(color);

        // Load the picture with a color placeholder, or show only the color
        if (Theme.getBoolean("matches_tile_show_picture", true)) {
            ImageUtil.ImageRequest imb = ImageUtil.ImageRequest.createFromString(pictureView, match.getImageUrl())
                    .setPlaceholder(cd);

            imb.load();
        } else {
            ResourceUtils.setBackground(pictureView, cd);
        }
    }

    private void applyPreferences() {
        // Add outside padding
        int padding = AndroidUtils.dipToPixels(4);
        setPadding(padding, padding, padding, padding);

        // Check if we need to show phrase
        if (Theme.getBoolean("matches_tile_show_phrase", true)) {
            // When the phrase is turned off its view is only hidden. bindData checks the same flag
            // before setting the phrase text.
            phraseView.setBackgroundResource(ColorIds.tile_phrase_background);
            phraseView.setTextColor(ContextCompat.getColor(getContext(), ColorIds.tile_phrase_text));
        } else {
            phraseView.setVisibility(GONE);
        }

        // Load custom ratio from config
        fixedRatio = parseRatio(Theme.getString("matches_tile_fixed_ratio"));
    }

    @Override
    protected void inflateViews() {
        // Inflate layout
        LayoutInflater.from(getContext()).inflate(LayoutIds.match_tile, this, true);

        // Map views
        pictureView = findViewById(ViewIds.tile_picture);
        timeView = findViewById(ViewIds.tile_time);
        titleView = findViewById(ViewIds.tile_title);
        subtitleView = findViewById(ViewIds.tile_subtitle);
        venueView = findViewById(ViewIds.tile_venue);
        phraseView = findViewById(ViewIds.tile_phrase);
        favoriteView = findViewById(ViewIds.tile_favorite);
        backgroundView = findViewById(ViewIds.tile_background);
        // Runs after the views are mapped, because it touches phraseView and must set fixedRatio
        // before the first measure.
        applyPreferences();
    }

    @Override
    protected void bindData(Activity activity) {
        // Bind picture
        bindPicture();

        // Bind the text and tags
        titleView.setText(match.getTitle());

        if (Theme.getBoolean("matches_tile_show_phrase", true)) {
            phraseView.setText(getMatch().getPhrase());
        }

        backgroundView.setBackgroundColor(getMatch().getBackgroundColor());

        DataObject object = match.getModel();

        subtitleView.setText(object.getSubtitle());

        // Check configuration for favorite button
        if (Theme.getBoolean("matches_tile_show_favorite", true)) {
            // The favourite view is bound only when enabled; otherwise it keeps whatever its
            // layout shows.
            favoriteView.bind(object, "", activity);
        }

        // Bind session data
        if (match.getWeight() != 1 && object instanceof Event) {
            // Reached only for event models on tiles whose weight is not 1. Every other tile hides
            // both time and venue.
            bindSessionInfo((Event) object);
        } else {
            timeView.setVisibility(GONE);
            venueView.setVisibility(GONE);
        }
    }

    /**
     * Result is stored in fixedRatio by applyPreferences. For strings of the form digits:digits it
     * returns numerator divided by denominator, e.g. "16:9" gives about 1.778 and "3:2" gives 1.5.
     * Anything else, including null, empty, "1.5" or "4:3:2", returns 1.
     */
    public double parseRatio(String ratio) {
        double fixedRatio = 1f;

        // Use the regex to match
        if (!TextUtils.isEmpty(ratio) && ratio.matches("\\d+:\\d+")) {
            String[] split = ratio.split(":");

            fixedRatio = (Double.parseDouble(split[0]) / Double.parseDouble(split[1]));
        }

        return fixedRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the width, scaled by the fixed ratio unless the weight is 1
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With a fixed ratio of 1.778 and a width of 900 px, the height becomes (int)(900 / 1.778)
        // = 506 px, exact.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                (match.getWeight() == 1)
                        ? MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec((int) (width / fixedRatio), MeasureSpec.EXACTLY));
    }

    @Override
    public MatchRecommendation getMatch() {
        // Narrows the base tile to the type this view binds.
        return (MatchRecommendation) match;
    }
}
