/*
 * Shows a themed interstitial image with a skip button, and moves on to the details screen when
 * the button is tapped or when a timer fires. The timer starts in onViewCreated, runs on a
 * computation scheduler and hops to the main thread before it acts.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ThreadPools;

import app.util.AndroidUtils;

import java.util.concurrent.TimeUnit;

import app.res.ColorResIds;
import app.res.DimenIds;
import app.res.IntegerRes;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Interstitial fragment with a skip button that moves on by itself after a delay.
 */
public class InterstitialFragment extends DetailFragment {

    private void scheduleSkip() {
        // A duration of zero or less falls back to 3 seconds, so 0 gives 3 s and 5 gives 5 s. The
        // scheduled task is neither kept nor cancelled, so the check in skipIfVisible is what
        // stops a late firing.
        int duration = getNavigation().getInterstitialDuration();
        ThreadPools.getComputationPool().getScheduler().scheduleDirect(InterstitialFragment.this::skipInterstitial, duration > 0 ? duration : 3, TimeUnit.SECONDS);
    }

    private void skipIfVisible() {
        // Keeps the timer from opening details once the fragment is no longer shown or is being
        // removed.
        if (isVisible() && !isRemoving()) {
            openDetails();
        }
    }

    private void skipInterstitial() {
        AndroidUtils.runOnMainThread(this::skipIfVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentInterstitial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView skipButton = view.findViewById(ResourceIds.skipButton);

        skipButton.setBackgroundColor(com.selbero.azimov.model.Theme.getColor(getSafeContext(), ColorResIds.interstitialSkipBackground));
        skipButton.setText(com.selbero.azimov.model.Theme.getString("interstitial_skip_text"));
        skipButton.setTextSize(com.selbero.azimov.model.Theme.getDimenWithDefault("interstitial_skip_textSize", DimenIds.interstitialSkipTextSize));
        skipButton.setTypeface(null, com.selbero.azimov.model.Theme.getIntWithDefault("interstitial_skip_textStyle", IntegerRes.interstitialSkipTextStyle));
        skipButton.setTextColor(com.selbero.azimov.model.Theme.getColor(getSafeContext(), ColorResIds.interstitialSkipText));

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails();
            }
        });

        // A hidden button is still styled and wired, and the timer still runs.
        if (getNavigation().isInterstitialSkipHidden()) {
            skipButton.setVisibility(View.GONE);
        }

        ImageView image = view.findViewById(ResourceIds.interstitialImage);

        // Without navigation2, the image keeps whatever the layout gives it.
        if (this.navigation2 != null) {
            String bgImageKey = this.navigation2.getInterstitialFgUrl();
            image.setImageDrawable(com.selbero.azimov.model.Theme.getDrawable(bgImageKey, true));
        }

        scheduleSkip();
    }
}
