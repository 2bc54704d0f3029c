/*
 * A cursor list whose row clicks record the tapped position and open the event whose serial is
 * stored on the row.
 */
package app.fragments;

import android.view.View;

import app.ui.adapters.EventAdapter;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.Event;

public abstract class SelectableListFragment extends CursorListFragment {

  protected View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      long targetId = EventAdapter.getSerialFromTag(v);
      // Only positive serials are handled. The position leaves out header rows, so a tap at list
      // position 3 with one header stores 2.
      if (targetId > 0) {
        if (getListView() != null) {
          selectedPosition = getListView().getPositionForView(v);
          selectedPosition -= getListView().getHeaderViewsCount();
        }
        postItemSelected(targetId);
      }
    }
  };

  protected void postItemSelected(final long targetId) {
    ReplaceInfoUtil.refreshModel(new Event(targetId));
  }

}
