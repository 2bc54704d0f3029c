package com.pritelor.library.feature.recommendations.screen.view;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.recommendations2.LabelProvider;
import app.recommendations2.RecommendationsFeature;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import recommendationdata.RecommendationsData;

/**
 * The data source of the recommendations screen: when its list reloads (refresh), and what a tap
 * or a rating on a tile does.
 */
public class FilterChipGroup {
    private final RecommendationsFeature feature;
    private final RecommendationsData data;
    private final String screenKey;
    private final FragmentActivity activity;
    private final PublishSubject<Boolean> refreshEvents = PublishSubject.create();

    public FilterChipGroup(RecommendationsFeature feature, RecommendationsData data, String screenKey, FragmentActivity activity) {
        this.feature = feature;
        this.data = data;
        this.screenKey = screenKey;
        this.activity = activity;
    }

    /** Asks the screen to load its recommendations again. */
    public void refresh() {
        refreshEvents.onNext(true);
    }

    public Observable<Boolean> getRefreshEvents() {
        return refreshEvents;
    }

    public void release() {
        refreshEvents.onComplete();
    }

    /** A tile's long click: none on this screen. */
    public View.OnLongClickListener getHolderFactory() {
        return null;
    }

    /** A tile's tap opens its item. */
    public View.OnClickListener getItemClickListener() {
        return v -> ((TileView) v).onClick(v);
    }

    /** A tile's rating asks whether the recommendation fits, and thanks for the answer. */
    public TileView.RatingClickListener getRatingClickListener() {
        return tile -> {
            final LabelProvider labels = feature.getLabels();
            new AlertDialog.Builder(activity)
                    .setTitle(labels.getRatingAlertTitle())
                    .setMessage(labels.getRatingAlertMessage())
                    .setPositiveButton(labels.getPositiveButtonLabel(), (d, w) ->
                            Toast.makeText(activity, labels.getPositiveConfirmationMessage(), Toast.LENGTH_SHORT).show())
                    .setNegativeButton(labels.getNegativeButtonLabel(), (d, w) ->
                            Toast.makeText(activity, labels.getNegativeConfirmationMessage(), Toast.LENGTH_SHORT).show())
                    .setNeutralButton(labels.getCancelButtonLabel(), null)
                    .show();
        };
    }
}
