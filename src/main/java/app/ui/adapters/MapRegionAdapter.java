/*
 * Binds map region cursor rows to a title, an optional subtitle and a mark on the current region,
 * and gives each row its own click listener. A click sends a local broadcast with the region
 * serial, the deep-map flag and the center id, then passes the click on to the adapter's listener.
 * The deep-map columns are optional: when they are absent, the flag stays false and the id stays
 * empty.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.LogUtil;

import com.selbero.azimov.model.MapRegion;

/**
 * Adapter for map region rows
 */
public class MapRegionAdapter extends BaseRowAdapter {
	/**
	 * Captures the row's values at bind time, so the click reports the region the row showed when
	 * it was bound.
	 */
	private View.OnClickListener createMapClickListener(Context context, final long id,
			final boolean isTelroLin, final String telroLinCenter) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Receivers registered for this action get the serial as a long, the flag as a
				// boolean and the center id as a String.
				Intent intent = new Intent(
						"com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");

				intent.putExtra("EXTRA_MAP_REGION_SERIAL", id);
				intent.putExtra("extra_is_deep_map", isTelroLin);
				intent.putExtra("extra_deep_map_center", telroLinCenter);

				LocalBroadcastManager.getInstance(context).sendBroadcast(
						intent);
				// The adapter's own listener runs after the broadcast has been sent.
				clickListener.onClick(v);
			}
		};
	}

	public MapRegionAdapter(Context c, Cursor cursor,
			android.view.View.OnClickListener clickListener) {
		super(c, cursor, clickListener);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		super.bindView(view, context, cursor);
		
		final long id = cursor.getLong(MapRegion.columns.indexOfName("_id"));
		
		boolean isTelroLin = false;
		String mapId = "";
		try {
			int telroLinPos = cursor.getColumnIndexOrThrow("is_deep_map");
			// A missing column throws and is caught, leaving isTelroLin false and mapId empty.
			// Index 0 is also treated as absent.
			if (telroLinPos > 0) {
				isTelroLin = cursor.getInt(telroLinPos) == 1 ? true : false;
				
				// The center id is read only when the flag column was found at a positive index.
				int map_id_pos = cursor.getColumnIndexOrThrow("deep_map_centre_id");
				if (map_id_pos >= 0) {
					mapId = cursor.getString(map_id_pos);
				}
			}
		} catch (Exception e) {
			LogUtil.logDebug("MapRegionAdapter", "Error in bindView");
		}

		final boolean telroLin = isTelroLin;
		
		// Clear image
		view.findViewById(ResourceIds.image).setVisibility(View.GONE);
		
		String mapRegionName = cursor.getString(MapRegion.columns.indexOfName("map_region.name"));
		TextView textViewName = view.findViewById(ResourceIds.title);
		textViewName.setText(mapRegionName);
		
		// set the subtitle
		String subtitle = cursor.getString(MapRegion.columns.indexOfName("map_region.subtitle"));
		TextView subtitleView = view.findViewById(ResourceIds.subtitle);
		if (!TextUtils.isEmpty(subtitle)) {
		    subtitleView.setText(subtitle);
		    subtitleView.setVisibility(View.VISIBLE);
		} else {
		    subtitleView.setVisibility(View.GONE);
		}

		ImageView imageView = view.findViewById(ResourceIds.selectedIndicator);
		// Only the region whose serial matches MapRegion's current serial gets the indicator.
		// Every other row hides it, so a recycled row loses an old mark.
		if (id == MapRegion.getCurrentMapRegionSerial()) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(DrawableResIds.selectedMapRegion);
		} else {
			imageView.setVisibility(View.GONE);
		}
		
		// Replaced on every bind so that a recycled row reports the region it shows now.
		view.setOnClickListener(createMapClickListener(context, id, telroLin, mapId));
	}
	

	@Override
	protected int getLayoutId(Cursor cursor) {
		return LayoutIds.mapRegionRow;
	}
}
