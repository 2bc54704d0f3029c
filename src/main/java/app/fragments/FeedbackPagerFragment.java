/*
 * Shows feedback in two swipeable tabs, pending and completed, under a tab strip, with an optional
 * banner image that opens a configured link. onCreateView inflates the layout and keeps the
 * ViewPager. onViewCreated relies on that field to attach the adapter and connect the tab strip.
 * Each page is a fragment from Product.createUiHelper that is given its FeedbackTab under a fixed
 * argument key.
 */
package app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.Product;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.util.ImageUtil;
import app.util.AndroidUtils;
import app.util.TabStripStyler;

import app.config.AppConfig;
import app.config.SemanticsStrings;

import app.res.LayoutIds;
import app.res.ResourceIds;

public class FeedbackPagerFragment extends BaseFragment {
    private ViewPager pager;

    private void openBannerLink(View view) {
        AndroidUtils.WebLinkOpener.forUrl(getActivity(), AppConfig.getFeedbackBannerLink()).open();
    }

    private void loadBanner(View v) {

        // The banner is made visible and clickable only when a banner image URL is configured.
        ImageView imageView = v.findViewById(ResourceIds.feedback_banner);
        String url = AppConfig.getFeedbackBannerImage();
        if (!TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.ImageRequest.createFromString(imageView, url).load();

            imageView.setOnClickListener(view -> openBannerLink(view));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_feedback_pager, container, false);
        pager = v.findViewById(ResourceIds.feedback_pager);
        return (v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FeedbackPagerAdapter adapter =
                new FeedbackPagerAdapter(this.getChildFragmentManager());
        pager.setAdapter(adapter);

        PagerSlidingTabStrip tabStrip = view.findViewById(ResourceIds.feedback_tabs);
        TabStripStyler.applyDefaultStyle(tabStrip);

        tabStrip.setViewPager(pager);
        tabStrip.setShouldExpand(true);


        // When device info holds cached state, its feedback list is set to null each time the view
        // is created.
        if (Product.getInstance().getDeviceInfo().hasCachedState()) {
            Product.getInstance().getDeviceInfo().setFeedbacks(null);
        }

        loadBanner(view);
    }

    //internal enums
    public enum FeedbackTab {
        PENDING,
        COMPLETED
    }

    // ------------------------------------------------------------------------
    //                      ADAPTER CONTENT FRAGMENT
    // ------------------------------------------------------------------------
    public static class FeedbackPagerAdapter extends FragmentPagerAdapter {
        public FeedbackPagerAdapter(FragmentManager fm) {
            // Only the page on screen is resumed; neighbouring pages stay started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is pending and any other position is completed; getCount limits positions
            // to 0 and 1.
            if (position == 0) {
                return SemanticsStrings.getPendingTitle();
            }

            return SemanticsStrings.getCompletedTitle();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            if (position == 0) {
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", FeedbackTab.PENDING);
            } else {
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", FeedbackTab.COMPLETED);
            }

            // The page fragment comes from Product's factory, and its tab type reaches it only
            // through the arguments set here.
            Fragment fragment = Product.getInstance().createUiHelper();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
