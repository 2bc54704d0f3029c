/*
 * Tests DotIndicatorView against a ViewPager. It shows one dot per adapter page, a dot click moves
 * the pager to that page, and page selections reach the listener set on the view. Pages is a
 * minimal PagerAdapter whose count can be changed so the test can check that the dots follow
 * notifyDataSetChanged.
 */
package com.pritelor.core.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DotIndicatorViewTest {

    /**
     * Each page is a plain View that also serves as its own key object, so isViewFromObject is an
     * identity check.
     */
    private static class Pages extends PagerAdapter {
        /**
         * Package-visible and mutable so the test can change the page count after the pager is
         * set.
         */
        int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = new View(container.getContext());
            // The page must be added to the container here, because destroyItem removes the same
            // view.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void oneDotPerPageFollowingTheAdapterAndADotClickTurnsThePage() {
        // A created activity gives the pager and dots a real context to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        Pages pages = new Pages(3);
        pager.setAdapter(pages);
        DotIndicatorView dots = new DotIndicatorView(activity, null);
        List<Integer> selected = new ArrayList<>();
        // The listener is set before setViewPager, and the click below shows that page selections
        // reach it through the dots view.
        dots.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        dots.setViewPager(pager);
        // One dot child per page of the three-page adapter.
        assertEquals(3, dots.getChildCount());

        // Clicking the third dot selects index 2, and the listener sees exactly that one
        // selection.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), selected);

        // The count changes from 3 to 5 and the adapter is notified, after which the dots are
        // rebuilt to match.
        pages.count = 5;
        pages.notifyDataSetChanged();
        assertEquals(5, dots.getChildCount());
    }
}
