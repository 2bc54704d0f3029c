package app.ui.adapters;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.DataObject;

/**
 * The event rows shown in the details of an item (the item's events); the rows come with the cursor
 * the details screen swaps in.
 */
public class DetailRowAdapter extends EventAdapter {
    public DetailRowAdapter(FragmentActivity activity, DataObject item, View.OnClickListener onClickListener) {
        super(activity, null, onClickListener);
    }
}
