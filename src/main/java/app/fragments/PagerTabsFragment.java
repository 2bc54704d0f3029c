package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.TabStripStyler;

import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Pager of child fragments under a tab strip; subclasses give the pager's adapter.
 */
public abstract class PagerTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;

    protected PagerSlidingTabStrip tabStrip;

    private PagerAdapter pagerAdapter;

    /**
     * Builds the adapter of the pages.
     */
    protected abstract PagerAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentTabbedPager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager(view);
    }

    /**
     * Gives the pager a new adapter and binds the tab strip to it.
     */
    protected void setupViewPager(View view) {
        viewPager = view.findViewById(ResourceIds.pager);
        tabStrip = view.findViewById(ResourceIds.tabStrip);
        pagerAdapter = createAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setShouldExpand(true);
        TabStripStyler.applyDefaultStyle(tabStrip);
    }

    /**
     * Returns the fragment of the page shown, or null before the pager is set up.
     */
    protected Fragment getCurrentFragment() {
        if (viewPager == null || pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return null;
        }
        Object item = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        return item instanceof Fragment ? (Fragment) item : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
