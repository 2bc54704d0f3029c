/*
 * Binds one recommendation tile to a reusable row view. The constructor finds the view holder
 * stored in the view's tag, or creates one, and clears its per-item flags when the holder last
 * showed a different item. bind() fills the tags, title and subtitle, shows a cached blurred
 * background or a placeholder, and then starts image loading. The thumbnail request's completion
 * records whether a blur source exists, which may start decoding and blurring the picture on the
 * network pool. Results return to the main thread and are dropped when the holder's item version
 * no longer matches itemId.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ResourceUtils;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.EllipseTagView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TagView;

import app.core.ThreadPools;

import app.util.AndroidUtils;
import app.util.FileCache;
import app.util.ImageUtil;

import ids.ColorIds;
import ids.ImageIds;
import ids.IntegerIds;
import ids.ViewIds;

import recommendations2.RecommendationsComponent;
import recommendations2.RecommendationsConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import recommendationdata.RecommendationTile;

import app.events2.Nav;
import app.events2.TagItem;

/**
 * Presenter for the recommendation cell.
 */
public class RecommendationItemPresenter {

    /**
     * Kept in the view's tag, so every presenter that binds the same view shares this holder; each
     * async callback reads it to check whether the row still shows this item.
     */
    private RecommendationItemViewHolder holder;
    /**
     * Parsed with Long.parseLong, so a non-numeric tile id throws NumberFormatException in the
     * constructor; it is compared with the holder item's version to detect a recycled row.
     */
    private final long itemId;
    private final Activity activity;
    private final RecommendationTile item;
    private final Nav tagListener;
    /**
     * Read once per presenter from the theme value matches_enable_tag_blurred_background; any
     * non-zero value, including the default 1, turns blurring on.
     */
    private final boolean blurEnabled;

    /**
     * Created per presenter from the product's recommendations component; loadImages reads only
     * its thumbnail flag.
     */
    private RecommendationsConfig query = Product.getInstance().getComponent(RecommendationsComponent.class).createRecommendationsConfig();

    public RecommendationItemPresenter(View view, RecommendationTile item, Activity activity, Nav tagListener) {
        // A recycled row carries its holder as a tag under ViewIds.calendarThumbnailURL; null
        // means the view is fresh and its children must be looked up.
        holder = (RecommendationItemViewHolder) view.getTag(ViewIds.calendarThumbnailURL);
        itemId = Long.parseLong(item.getId());
        this.activity = activity;
        this.item = item;
        this.tagListener = tagListener;

        DataObject dataObject = item.getDataObject();

        if (holder == null) {
            holder = new RecommendationItemViewHolder();
            holder.titleView = (TextView) view.findViewById(ViewIds.calendarWebAddress);
            holder.favoriteView = (FavoriteView) view.findViewById(ViewIds.calendarSort1);
            holder.badgeView = (ImageView) view.findViewById(ViewIds.calendarThumbnail);
            holder.backgroundView = (ImageView) view.findViewById(ViewIds.calendarRow);
            holder.subtitleView = (TextView) view.findViewById(ViewIds.calendarToolbar);
            holder.tagLayout = (EllipseFlowLayout) view.findViewById(ViewIds.calendarSort2);
            holder.tagLayout.setMaxLines(2);
            // The tag adapter is created once per view with the first data object; when the row is
            // reused, it is switched to the new object with setDataObject.
            holder.ellipseAdapter = new EllipseTagView(dataObject, 0, tagListener);
            holder.tagLayout.setEllipseView(holder.ellipseAdapter);
            holder.rootView = view;
            holder.item = dataObject;
            holder.topRightView = (ImageView) view.findViewById(ViewIds.calendarTableView);
            // Storing the holder under the same key lets later presenters for this view skip the
            // findViewById lookups.
            view.setTag(ViewIds.calendarThumbnailURL, holder);
        }

        // When the holder's item version differs from this tile's id, flags left by the previous
        // item are cleared so that tags, favorite and background are rebuilt, and the tag layout
        // stays hidden until addTags shows it.
        if (holder.item.getVersion() != itemId) {
            holder.backgroundShown = false;
            holder.hasBlurSource = false;
            holder.tagsLoaded = false;
            holder.favoriteLoaded = false;
            holder.item = dataObject;
            holder.ellipseAdapter.setDataObject(dataObject);
            holder.tagLayout.setVisibility(View.GONE);
        }

        blurEnabled = Theme.getIntValue("matches_enable_tag_blurred_background", 1) != 0;
    }

    /**
     * Builds one TagView per tag name and adds them while the layout is INVISIBLE, so the row
     * keeps its space without showing a half-filled list. It returns at once if tags are already
     * loaded for the current item, and an empty tag collection still ends with a VISIBLE,
     * childless layout.
     */
    private void addTags() {
        if (holder.tagsLoaded) {
            return;
        }

        EllipseFlowLayout layout = holder.tagLayout;
        layout.setVisibility(View.INVISIBLE);
        layout.removeAllViews();

        Collection<String> tagNames = item.getTags();

        List<TagView> views = new ArrayList<>();

        for (String tagName : tagNames) {
            TagItem tagItem = new TagItem(tagName);
            TagView tagView = new TagView(tagItem, tagListener, layout);
            views.add(tagView);
        }

        holder.tagsLoaded = true;

        for (TagView view : views) {
            layout.addView(view);
        }

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Completion callback of the thumbnail request, where a null result counts as no source; it
     * always continues to loadBlurredBackground, which decides whether to blur.
     */
    private void onBlurSourceChecked(Boolean hasSource) {
        holder.hasBlurSource = hasSource != null && hasSource;
        loadBlurredBackground();
    }

    /**
     * Runs on the main thread; it ignores a null drawable and any result that arrives after the
     * row was rebound to another item.
     */
    private void applyBlurredBackground(Drawable blurredBitmap) {
        if (holder.item.getVersion() != itemId || blurredBitmap == null) {
            return;
        }

        postBackground(blurredBitmap);
    }

    /**
     * Runs on the network pool, decoding the picture at the background view's size and blurring it
     * there, so only the finished drawable reaches the main thread; a failed decode leaves the
     * background unchanged.
     */
    private void blurImageInBackground(Uri uri, ImageUtil.ImageSize backgroundSize) {
        Bitmap currentImage = ImageUtil.decodeUri(uri, backgroundSize);

        if (currentImage != null) {
            Drawable blurredBitmap = createBlurredDrawable(currentImage, uri.toString());
            AndroidUtils.runOnMainThread(() -> applyBlurredBackground(blurredBitmap));
        }
    }

    private void setTopRightImage(Attendee attendee, Drawable drawable) {
        // Drops a late result when the row now shows an item other than this presenter's id.
        if (holder.item.getVersion() != itemId) {
            return;
        }

        if (holder.topRightView != null) {
            holder.topRightView.setImageDrawable(drawable);
        }
    }

    /**
     * Runs on the computation pool, resolving the drawable named by the attendee's
     * top_right_image_resource extension, then moves to the main thread to set it.
     */
    private void loadTopRightImage(Attendee attendee) {
        String topRightResource = attendee.getDataExtension("top_right_image_resource");
        Drawable drawable = ResourceUtils.getDrawableByName(Controller.getAppContext(), topRightResource);

        AndroidUtils.runOnMainThread(() -> setTopRightImage(attendee, drawable));
    }

    /**
     * A null drawable leaves both the view and backgroundShown untouched; a real one marks the
     * background shown, so loadBlurredBackground will not blur again.
     */
    private void showBackground(Drawable drawable) {
        if (drawable != null) {
            holder.backgroundShown = true;
            holder.backgroundView.setImageDrawable(drawable);
        }
    }

    /**
     * Clears the image and paints a themed solid colour as the view's background, leaving
     * backgroundShown false so a blurred image can still replace it.
     */
    private void showPlaceholderBackground() {
        int resource = Theme.getColor(Controller.getAppContext(), ColorIds.placeholderBackground);
        Drawable placeholder = new ColorDrawable(resource);

        holder.backgroundView.setImageDrawable(null);
        ResourceUtils.setBackground(holder.backgroundView, placeholder);
    }

    private void loadTopRightImageAsync(Attendee attendee) {
        ThreadPools.getComputationPool().executeRunnable(() -> loadTopRightImage(attendee));
    }

    /**
     * Creates a blurred drawable from a bitmap or returns a cached version of one.
     *
     * @param currentImage The image to be blurred
     * @param uri          The uri of the image
     * @return The cached or created drawable
     */
    public Drawable createBlurredDrawable(Bitmap currentImage, String uri) {
        // On a cache miss, blurs with the theme's blurRadius, wraps the result with the configured
        // alpha and stores it under blurCacheKey, so later binds of the same item find it through
        // getCachedBlurDrawable.
        Drawable blurredDrawable;
        String cacheKey = blurCacheKey();
        blurredDrawable = FileCache.getDrawable(cacheKey);
        if (blurredDrawable == null) {
            Integer blurRadius = Theme.DimenBuilder.of(activity).setDefaultResource(IntegerIds.blurRadius).resolveInteger();
            Bitmap blurredBitmap = ImageUtil.blurBitmap(activity, currentImage, uri, blurRadius);
            int blurredBackgroundAlpha = Controller.getAppContext().getResources().getInteger(IntegerIds.blurredBackgroundAlpha);
            blurredDrawable = new BitmapDrawable(activity.getResources(), blurredBitmap);
            blurredDrawable.setAlpha(blurredBackgroundAlpha);
            FileCache.putDrawable(cacheKey, blurredDrawable);
        }
        return blurredDrawable;
    }

    /**
     * Load all the content for the cell.  As much as possible should happen synchronously before allowing
     * multi-threaded updates.
     */
    public void bind() {
        // addTags runs first and returns early for an item already tagged, so rebinding the same
        // item does not rebuild its tags.
        addTags();

        holder.titleView.setText(holder.item.name());
        holder.subtitleView.setText(holder.item.getSubtitle());
        // Both flags are cleared before any background is posted; showBackground sets
        // backgroundShown again once a drawable is applied.
        holder.hasBlurSource = false;
        holder.backgroundShown = false;

        // A cache hit is posted directly; otherwise the placeholder stays until a blurred image
        // arrives from the network pool.
        Drawable blurredDrawable = getCachedBlurDrawable();

        if (blurredDrawable != null) {
            postBackground(blurredDrawable);
        } else {
            postPlaceholderBackground();
        }

        // Asynchronous work starts last, after the text and background setup on this thread.
        loadImages();
    }

    protected String blurCacheKey() {
        // Example: type code event and id 42 give the key event_42_blur.
        return holder.item.getTypeCode() + "_" + itemId + "_blur";
    }

    protected Drawable getCachedBlurDrawable() {
        return FileCache.getDrawable(blurCacheKey());
    }

    public void loadImages() {
        // The favorite view is bound once per item; the constructor clears this flag when the row
        // switches to another item.
        if (!holder.favoriteLoaded) {
            holder.favoriteView.bind(holder.item, "", activity);
            holder.favoriteLoaded = true;
        }

        // Only the thumbnail request's completion reaches onBlurSourceChecked, so with thumbnails
        // hidden no blurred background is made for the item, though a cached one can still come
        // from bind.
        if (query.isShowAttendeeRowThumbnail()) {
            ImageUtil.ImageRequest.createFromString(holder.badgeView, holder.item.getPictureUrl())
                    .setOnComplete(this::onBlurSourceChecked)
                    .setPlaceholderRes(ImageIds.photoplaceholder_normal)
                    .load();

            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // Non-attendee items clear the top-right image so a recycled row does not keep the
        // previous item's image.
        if (holder.item instanceof Attendee) {
            loadTopRightImageAsync((Attendee) holder.item);
        } else if (holder.topRightView != null) {
            holder.topRightView.setImageDrawable(null);
        }
    }

    protected void loadBlurredBackground() {
        // Returns when the row was rebound, a background is already shown, blurring is off in the
        // theme, or the thumbnail load reported no source.
        if (holder.item.getVersion() != itemId || holder.backgroundShown || !blurEnabled || !holder.hasBlurSource) {
            return;
        }

        Uri uri = Uri.parse(holder.item.getPictureUrl());
        // The size is read on this thread before moving to the pool; a view not yet laid out
        // reports 0 by 0.
        ImageUtil.ImageSize backgroundSize = new ImageUtil.ImageSize(holder.backgroundView.getWidth(), holder.backgroundView.getHeight());
        ThreadPools.getNetworkPool().executeRunnable(() -> blurImageInBackground(uri, backgroundSize));
    }

    protected void postBackground(Drawable blurredDrawable) {
        AndroidUtils.runOnMainThread(() -> showBackground(blurredDrawable));
    }

    protected void postPlaceholderBackground() {
        AndroidUtils.runOnMainThread(this::showPlaceholderBackground);
    }

    /**
     * View holder for the contents of the recommendation cell.
     */
    public static class RecommendationItemViewHolder {

        TextView titleView;

        FavoriteView favoriteView;

        ImageView badgeView;

        ImageView backgroundView;

        EllipseFlowLayout tagLayout;

        /**
         * Set by onBlurSourceChecked from the thumbnail result, and reset on rebind and in bind.
         */
        public boolean hasBlurSource;

        TextView subtitleView;

        public View rootView;

        /**
         * Set only by showBackground, when a non-null drawable is applied.
         */
        public boolean backgroundShown;

        public EllipseTagView ellipseAdapter;

        /**
         * The item the row currently shows; its version is compared with each presenter's itemId
         * to reject stale async results.
         */
        DataObject item;

        public ImageView topRightView;

        public boolean tagsLoaded;

        public boolean favoriteLoaded;
    }
}
