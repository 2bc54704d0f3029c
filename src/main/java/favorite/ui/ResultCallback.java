/*
 * Declares one callback that receives a DetailsItem result.
 */
package favorite.ui;

import app.items.DetailsItem;

public interface ResultCallback {
    void onResult(DetailsItem detailsItem);
}
