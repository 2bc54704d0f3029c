/*
 * Shows either a placeholder or a nested content fragment in the radar container. onViewCreated
 * fills the empty view with the beacon-in-range image and title and hides its message and action.
 * onActivityCreated then asks the presenter for a forced refresh. The presenter calls setData,
 * which prepares a LocationToggleFragment carrying this fragment's navigation. It then calls
 * showContent, which swaps that fragment into the container, or falls back to the empty view when
 * there is no activity or content fragment.
 */
package venues;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.mvp.ui.PresenterFragment;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.fragments.LocationToggleFragment;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.Settings;
import app.res.StringRes;

import app.util.NavigationBundle;

public class RadarFragment extends PresenterFragment<RadarView, RadarPresenter> implements RadarView {
    private FrameLayout container;
    /**
     * Replaced on every setData call and null until the first one.
     */
    private Fragment contentFragment;
    private EmptyView emptyView;

    @Override
    public void showLoading() {
        this.emptyView.setState(1);
    }

    @Override
    protected RadarView getPresenterView() {
        return this;
    }

    @Override
    protected RadarPresenter createPresenter() {
        return new RadarPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(LayoutIds.fragment_radar, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.container = (FrameLayout) view.findViewById(ResourceIds.radar_container);
        this.emptyView = (EmptyView) view.findViewById(ResourceIds.empty_view);
        // Starts in state 0, the same state showContent falls back to; showLoading switches it to
        // 1.
        this.emptyView.setState(0);
        ImageView imageView = view.findViewById(ResourceIds.empty_view_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableResIds.ic_beacon_in_range));
        imageView.setVisibility(View.VISIBLE);
        TextView textView = view.findViewById(ResourceIds.empty_view_title);
        textView.setText(Settings.getString("SEMANTICS_beacon_in_range_title", StringRes.beacon_in_range_title));
        textView.setVisibility(View.VISIBLE);
        view.findViewById(ResourceIds.empty_view_message).setVisibility(View.GONE);
        view.findViewById(ResourceIds.empty_view_action).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A forced refresh shows loading and applies the target even when the mode is unchanged.
        this.presenter.refresh(true);
    }

    @Override
    public void setData(RadarTarget radarTarget) {
        Bundle bundle = new Bundle();
        // The nested fragment receives this fragment's navigation through its arguments.
        NavigationBundle.putNavigation(getNavigation(), bundle);
        this.contentFragment = new LocationToggleFragment();
        this.contentFragment.setArguments(bundle);
    }

    @Override
    public void showContent() {
        FragmentActivity activity = getActivity();
        // Without an activity, or before any setData, the placeholder is shown again instead.
        if (activity == null || this.contentFragment == null) {
            this.container.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setState(0);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.container.setVisibility(View.VISIBLE);
        // Uses the activity's fragment manager; commitAllowingStateLoss lets the swap go through
        // even after the state has been saved.
        activity.getSupportFragmentManager().beginTransaction().replace(ResourceIds.radar_container, this.contentFragment).commitAllowingStateLoss();
    }
}
