/*
 * Shows a given list of resolved apps, each as a row with the app's label and icon loaded through
 * the supplied PackageManager; the item id is simply the position.
 */
package app.ui.adapters;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;

import app.res.LayoutIds;
import app.res.ResourceIds;

import java.util.List;

public class AppChooserAdapter extends BaseAdapter {
	private final List<ResolveInfo> apps;
	private final PackageManager packageManager;

	public AppChooserAdapter(final List<ResolveInfo> apps, final PackageManager packageManager) {
		this.apps = apps;
		this.packageManager = packageManager;
	}

	@Override
	public ResolveInfo getItem(final int position) {
		return this.apps.get(position);
	}

    @Override
	public int getCount() {
		return this.apps.size();
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Reuses convertView when it is given. A new row is inflated against the parent without
	 * attaching it, so the parent's layout params apply. An empty or null label is shown as an
	 * empty string.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View view = convertView;
		if(view == null) {
			final LayoutInflater inflater = LayoutInflater.from(Controller.getContext());
			view = inflater.inflate(LayoutIds.appChooserRow, parent, false);
		}

		final ResolveInfo info = getItem(position);

		final TextView text = view.findViewById(ResourceIds.appLabel);
		final CharSequence label = info.loadLabel(this.packageManager);
		text.setText(TextUtils.isEmpty(label)?"":label.toString());

		final ImageView icon = view.findViewById(ResourceIds.appIcon);
		icon.setImageDrawable(info.loadIcon(this.packageManager));

		return view;
	}
}
