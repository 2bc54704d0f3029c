/*
 * Base detail screen that stores the navigation when its view is created, uses it for the
 * background, and can open its redirect target; sharing is turned off.
 */
package app.fragments;

import android.os.Bundle;
import android.view.View;

import app.events2.Nav;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.Theme;

/**
 * Base fragment for viewing details of a generic event
 */
public class DetailFragment extends BaseFragment {

    /**
     * Set in onViewCreated, so openDetails needs the view created and a non-null navigation.
     */
    protected Nav navigation2;

    protected void openDetails() {
        // open the redirect target
        ReplaceInfoUtil.postInfo(new Nav(navigation2.getRedirect()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Nav navigation = getNavigation();
        navigation2 = navigation;

        if(navigation!=null){
            view.setBackground(Theme.getDrawable(navigation.getBgUrl(), true));
        }
    }

    @Override
    protected boolean isShareEnabled() {
        return false;
    }
}
