package favorite.ui;

import actions.DetailsItem;

/**
 * Receives a DetailsItem; separate from actions.ResultCallback, which takes a Boolean.
 */
public interface ResultCallback {
    void onResult(DetailsItem detailsItem);
}
