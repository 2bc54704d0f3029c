/*
 * Wraps a list in an EmptyView that takes its place when there is nothing to show, and shows a
 * rotating banner at the top of the list when the page has ad banners. onViewCreated finds the
 * banner container, the EmptyView and the list and builds the empty view from the overridable
 * title, message, icon and action. initList then creates the shared ListBuilder, sets up the
 * banner and attaches the adapter. A blank header row as tall as the banner pushes the first rows
 * down. The banner slides away as the list scrolls down and returns as it scrolls up, and its
 * timer runs only between onStart and onStop.
 */
package app.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import app.config.AppConfig;
import app.res.AttrResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;

import com.selbero.azimov.model.Downloadable;
import com.selbero.azimov.model.PageAdBanner;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.view.AdGallery;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;

import androidx.loader.content.Loader;

import lists.ListBuilder;

/**
 * Fragment that hides a list while it is loading data and shows a message when finished.
 */
public abstract class EmptyStateFragment extends BaseListFragment2 {
    private View headerSpacer;
    private FrameLayout bannerContainer;
    private View listView;
    private EmptyView emptyView;
    private double lastScrollY;
    private AdGallery bannerFlipper;
    protected ListBuilder loaderAdapter;

    /**
     * With no banners for the page, bannerFlipper stays null, so resizeHeaderSpacer returns early
     * and onStart and onStop skip the timer.
     */
    private void setupBanner() {
        ArrayList<Downloadable> banners = PageAdBanner.getBannersForPage(getSafeContext(), this);
        if (banners.size() > 0) {
            // Rotation interval in milliseconds: a setting of 2.5 seconds gives (int) (2.5 *
            // 1000.0) = 2500. Each banner shown may have its own height, so the spacer is resized.
            bannerFlipper = new AdGallery(this, banners, (int) (AppConfig.whatsonBannerDurationSec() * 1000.0), new AdGallery.BannerListener() {
                @Override
                public void onBannerShown(View topBanner) {
                    resizeHeaderSpacer();
                }
            });

            // First check if we already created our spacer, then add the spacer to the top
            // of the list.
            if (headerSpacer == null) {
                headerSpacer = new View(getActivity());
                getListView().addHeaderView(headerSpacer);
            }

            bannerFlipper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int down,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a change of width or height resizes the spacer. A move that keeps the
                    // size, such as 0,0,300,120 to 10,0,310,120, is ignored.
                    if (((right - left) != (oldRight - oldLeft)) || ((down - top) != (oldBottom - oldTop))) {
                        resizeHeaderSpacer();
                    }
                }
            });

            bannerFlipper.setVisibility(View.VISIBLE);
            bannerContainer.addView(bannerFlipper);
            bannerContainer.setVisibility(View.VISIBLE);

            // Loaded once and reused for every hide. Its end listener sets the container INVISIBLE
            // so it stays hidden after the slide while keeping its layout space.
            final Animation slideOut = AnimationUtils.loadAnimation(getSafeContext(), AttrResIds.bannerOut);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bannerContainer.setVisibility(View.INVISIBLE);
                }
            });

            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                boolean bannerShown = true;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    double currentListScroll = firstVisibleItem;
                    // A smaller first visible index means the list scrolled up: 5 then 3 gives -2,
                    // so the banner slides back in and rotation resumes. A larger index, as with 3
                    // then 5, slides it out and stops the timer. An equal index changes nothing.
                    if ((currentListScroll - lastScrollY) < 0) {
                        if (!bannerShown) {
                            bannerContainer.startAnimation(AnimationUtils.loadAnimation(getSafeContext(), AttrResIds.bannerIn));
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerFlipper.scheduleRotation();
                            bannerShown = true;
                        }

                    } else if ((currentListScroll - lastScrollY) > 0) {
                        if (bannerShown) {
                            bannerShown = false;
                            bannerContainer.startAnimation(slideOut);
                            bannerFlipper.cancelTimer();
                        }

                    }

                    lastScrollY = currentListScroll;
                }
            });
        }

    }

    @Override
    public void setLoading(boolean isLoading) {
        // Does nothing until onViewCreated has found both views. With false the list is hidden and
        // the empty view is shown in state 1; with true the empty view is hidden and the list is
        // shown.
        if (emptyView != null && listView != null) {
            if (!isLoading) {
                listView.setVisibility(View.GONE);
                emptyView.setState(1);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initList() {
        loaderAdapter = new ListBuilder();
        // setupBanner runs after the ListBuilder exists and before setAdapter, so the spacer
        // header is already on the list when the adapter is attached.
        setupBanner();
        getListView().setAdapter(loaderAdapter);
    }

    protected boolean hasEmptyAction() {
        return false;
    }

    /**
     * Used only when hasEmptyAction() returns true, which it does not by default. The default
     * action asks the attendee service to require a login.
     */
    protected View.OnClickListener getEmptyAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendeeService as = AttendeeService.getInstance();
                as.requireLogin(getActivity(), null);
            }
        };
    }

    protected String getEmptyActionLabel() {
        return getString(StringRes.emptyActionLabel);
    }

    public Drawable getEmptyIcon() {
        return Theme.DrawableBuilder.of(getSafeContext())
                .setDefaultResource(DrawableResIds.emptyStateIcon)
                .build();
    }

    public String getEmptyTitle() {
        return getString(StringRes.emptyTitle);
    }

    public String getEmptyMessage() {
        return getString(StringRes.emptyMessage);
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * Initialize the empty view.
     */
    protected void initEmptyView(View view) {
        // The view starts hidden. The title comes from getEmptyTitle() and the message from
        // getEmptyMessage().
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            EmptyView.Builder builder = EmptyView.Builder.forView(emptyView)
                    .setTitle(getEmptyTitle())
                    .setMessage(getEmptyMessage())
                    .setImage(getEmptyIcon());
            if (hasEmptyAction()) {
                builder.setAction(getEmptyAction(), getEmptyActionLabel());
            }

            builder.build();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Any row in the cursor hides the empty view. A null or empty cursor shows it in state 0.
        setEmptyVisible(data != null && data.getCount() > 0);
    }

    public void setLoadingState(boolean isLoading) {
        setLoading(isLoading);
    }

    protected void showEmpty() {
        setEmptyVisible(false);
    }

    /**
     * true hides the empty view. false shows it in state 0, not the state 1 that setLoading(false)
     * uses.
     */
    protected void setEmptyVisible(boolean hasData) {
        if (emptyView != null) {
            if (hasData) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setState(0);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void resizeHeaderSpacer() {
        if (bannerFlipper == null) return;
        // Posted to the banner so its height is read after layout. A height of 0 leaves the spacer
        // as it is; otherwise the spacer becomes a full-width row exactly as tall as the banner.
        bannerFlipper.post(new Runnable() {
            @Override
            public void run() {
                if (headerSpacer == null) return;
                int height = bannerFlipper.getHeight();
                if (height > 0) {
                    headerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.emptyStateList, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the base class tears down the view. headerSpacer is
        // cleared afterwards so the next setupBanner adds a new spacer to the new list instead of
        // keeping the old one.
        getListView().setAdapter(null);

        super.onDestroyView();
        headerSpacer = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (bannerFlipper != null) {
            bannerFlipper.scheduleRotation();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerFlipper != null) {
            bannerFlipper.cancelTimer();
        }

    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // These views must be found before initEmptyView, which does nothing while emptyView is
        // null.
        bannerContainer = (FrameLayout) root.findViewById(ResourceIds.bannerContainer);
        emptyView = (EmptyView) root.findViewById(ResourceIds.emptyView);
        listView = root.findViewById(android.R.id.list);
        initEmptyView(root);
    }
}
