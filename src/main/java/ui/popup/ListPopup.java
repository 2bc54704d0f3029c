/*
 * A popup over a ListView that can be shown, dismissed and checked.
 */
package ui.popup;

import android.widget.ListView;

public interface ListPopup {

    void show();

    void dismiss();

    ListView getListView();

    boolean isShowing();
}
