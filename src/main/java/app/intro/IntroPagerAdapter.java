/*
 * Feeds the intro list to the ViewPager and builds a new IntroPageFragment for each position.
 */
package app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.model.Intro;

import java.util.List;

/**
 * An adapter that creates the intro content of the view pager.
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {

    private List<Intro> intros;

    public IntroPagerAdapter(final FragmentManager fm) {
        // 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
        // visible page reaches the resumed state.
        super(fm, 1);
    }

    @Override
    public int getCount() {
        return intros != null ? intros.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return intros != null ? IntroPageFragment.newInstance(intros.get(position)) : null;
    }

    public Intro getIntro(int position) {
        // Returns null for a null list or a position past the end; IntroFragment treats that null
        // as the end of the intro.
        return intros != null && position < intros.size() ? intros.get(position) : null;
    }

    public void setIntros(final List<Intro> intros) {
        this.intros = intros;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is POSITION_NONE, so each notifyDataSetChanged from setIntros drops and recreates
        // every page.
        return -2;
    }
}
