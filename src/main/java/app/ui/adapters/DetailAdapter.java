package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.eventview.TextViewHolder;
import items.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that displays a list of detail rows
 */
public class DetailAdapter extends RecyclerView.Adapter<TextViewHolder> {

	// FIELDS

	private List<ListItem> items = new ArrayList<>(); // the list of rows to display

	// LOGIC

	/**
	 * Inflates a layout into the given parent
	 *
	 * @param parent the parent to inflate the view
	 * @param viewType the layout resource to inflate
	 * @return the view
	 */
	private View inflateView(final ViewGroup parent, final int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself. The parent is
		// still passed so the layout root's params resolve against it.
		return LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
	}

	// Override

	@Override
	public void onBindViewHolder(final TextViewHolder holder, final int position) {
		holder.bind(this.items.get(position));
	}

	@Override
	public TextViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// viewType is ignored here, so every row uses the TextViewHolder layout.
		return new TextViewHolder(inflateView(parent, TextViewHolder.LAYOUT_ID));
	}

	/**
	 * Assigns items to the adapter
	 *
	 * @param items the list of rows
	 */
	public void setItems(final List<ListItem> items) {
		// The list is kept as given, so the caller's later changes show only after another notify
		// call.
		this.items = items;
		// This rebinds every row, with no per-item animations.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
