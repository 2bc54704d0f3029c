package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.ui.AdBannerController;
import app.util.LogUtil;
import app.util.ViewUtil;
import app.contract.BannerHeightListener;

import app.res.LayoutIds;
import app.res.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * List with an ad image switcher above it. The first list header is a blank spacer sized to the
 * ads, so list rows and the empty view start below them.
 */
public class AzimovAdListView<T extends BaseAdapter> extends RelativeLayout implements BannerHeightListener {
    private ImageSwitcher imageSwitcher;
    private View headerView;
    private ListView listView;
    private EmptyView emptyView;
    protected AdBannerController adHelper;
    protected T adapter;

    public AzimovAdListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initViews(Context context) {
        imageSwitcher = findViewById(ResourceIds.adImageSwitcher);

        headerView = new View(context);

        // looked up in the inflated layout: a screen may give this view itself the same id
        listView = getChildAt(0).findViewById(ResourceIds.adList);
        emptyView = findViewById(ResourceIds.emptyView);
    }

    private void configureList() {
        listView.setEmptyView(emptyView);
        // The spacer is added here, before any header from addHeader, so it stays at header
        // position 0.
        listView.addHeaderView(headerView);
    }

    /**
     * Each call replaces the scroll listener. The new listener uses -height as the switcher's
     * translation, so the ads move by exactly the header height.
     */
    private void applyHeaderHeight(int height) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);

        headerView.setLayoutParams(params);

        // Let the empty view be top aligned behind the ads
        emptyView.setPadding(0, height, 0, 0);

        // Auto pause ad rotation when it goes off screen
        listView.setOnScrollListener(
                new HeaderScrollListener(adHelper, imageSwitcher, -height)
        );
    }

    /**
     * Sets the height of the header
     */
    @Override
    public void onHeightChanged(int height) {
        // The update is posted to run later through the header view's message queue, not applied
        // during this call.
        headerView.post(() -> applyHeaderHeight(height));
    }

    /**
     * Add a header to the list
     */
    public void addHeader(View view) {
        listView.addHeaderView(view);
    }

    /**
     * Add a header that is not selectable
     */
    public void addNonSelectableHeader(View view) {
        listView.addHeaderView(view, null, false);
    }

    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.adListLayout, this, true);
        initViews(context);
        configureList();

        // The controller needs imageSwitcher, so it can only be created after initViews has looked
        // it up.
        adHelper = new AdBannerController("empty", imageSwitcher, this);
    }

    /**
     * Gets the adapter that has been set
     * @return adapter
     */
    public T getAdapter() {
        return adapter;
    }

    /**
     * Gets the first position that is visible on list
     * @return position
     */
    public int getFirstVisiblePosition() {
        // Returns 0 while no list view has been found.
        return listView != null ? listView.getFirstVisiblePosition() : 0;
    }

    /**
     * Removes a header from the list
     * @param view Header to remove
     */
    public void removeHeader(View view) {
        listView.removeHeaderView(view);
    }

    /**
     * Sets the tag for the ads to be loaded
     * @param tag Ad tag
     */
    public void setAdTag(String tag) {
        LogUtil.logDebug("AzimovAdListView", "Tag: " + tag);
        adHelper.loadAds(tag);
    }

    /**
     * Sets whether the empty view is visible
     */
    public void setEmptyVisible(boolean visible) {
        int visibility = ViewUtil.visibleOrGone(visible);
        emptyView.setVisibility(visibility);
    }

    /**
     * Start showing ad
     */
    public void startAds() {
        adHelper.startRotation();
    }

    /**
     * Stop showing ads
     */
    public void stopAds() {
        adHelper.stopRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Rotation is stopped before the superclass detach, so ads do not keep rotating once the
        // view leaves the window.
        adHelper.stopRotation();
        super.onDetachedFromWindow();
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
        this.listView.setAdapter(adapter);
    }

    public void setEmptyState(int state) {
        emptyView.setState(state);
    }

    /**
     * The view becomes a child of the current empty view; nothing is replaced.
     */
    public void setEmptyView(View view) {
        emptyView.addView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Only the reference and the list's empty view change. Later padding, visibility and state
     * calls go to the new view, but it is not added to this layout here.
     */
    public void setEmptyView(EmptyView emptyView) {
        this.emptyView = emptyView;
        listView.setEmptyView(emptyView);
    }

    /**
     * Holds the controller through a weak reference, so the listener does not keep it alive.
     * Rotation pauses when the header anchor is disabled and resumes when it is enabled again.
     */
    private static class HeaderScrollListener extends FooterScrollListener {
        private final WeakReference<AdBannerController> adHelperRef;

        public HeaderScrollListener(AdBannerController adHelper, View view, int translationY) {
            super(FooterScrollListener.Anchor.HEADER,
                  view, translationY,
                  null,
                  0);

            this.adHelperRef = new WeakReference<>(adHelper);
        }

        @Override
        public void onAnchorChanged(Anchor anchor, boolean enabled) {
            super.onAnchorChanged(anchor, enabled);

            AdBannerController adHelper = this.adHelperRef.get();

            // Once the controller has been collected, only the superclass behaviour runs.
            if (anchor == Anchor.HEADER && adHelper != null) {
                if (enabled) {
                    adHelper.resumeRotation();
                } else {
                    adHelper.pauseRotation();
                }
            }
        }
    }
}
