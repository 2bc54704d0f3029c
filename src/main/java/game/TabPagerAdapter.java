/*
 * Pages through game tabs and creates each page's fragment from its GameTab2. When the attendee is
 * not authenticated or there are no tabs, it shows a single untitled InstructionsFragment page
 * instead.
 */
package game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.services.AttendeeService;

import java.util.ArrayList;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private ArrayList<GameTab2> tabs;

    public TabPagerAdapter(FragmentManager fm, ArrayList<GameTab2> tabs) {
        // 1 is the library's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page's
        // fragment is resumed.
        super(fm, 1);
        this.tabs = tabs;
    }

    private boolean isGameEnabled() {
        return AttendeeService.getInstance().isAuthenticated();
    }

    @Override
    public int getCount() {
        // getPageTitle and getItem use the same check, so all three agree on whether there is one
        // fallback page or the whole tab list.
        if (isGameEnabled() && !this.tabs.isEmpty()) {
            return this.tabs.size();
        }
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages, so
        // after setTabs each fragment is recreated from the new list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (isGameEnabled() && !this.tabs.isEmpty()) {
            return this.tabs.get(position).getLabel();
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        if (isGameEnabled() && !this.tabs.isEmpty()) {
            return this.tabs.get(position).createFragment();
        }
        return new InstructionsFragment();
    }

    public void setTabs(ArrayList<GameTab2> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }
}
