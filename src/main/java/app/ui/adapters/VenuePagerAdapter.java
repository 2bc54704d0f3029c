/*
 * Pages over top filters and reports each filter's color for the tab strip, its name as the title
 * and its version value as the id. The constructor builds the filter list once, from the serials
 * TopFilter returns, and keeps a filter only when it has a serial or its version is -1.
 */
package app.ui.adapters;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.model.TopFilter;

import java.util.ArrayList;
import java.util.List;

import widgets.TabColorProvider;

public class VenuePagerAdapter extends PagerAdapter implements TabColorProvider{

    List<TopFilter> venues = new ArrayList<>();

    public VenuePagerAdapter() {
        long[] serials = TopFilter.getTopFilterSerials(true);
        for (long serial : serials) {
            TopFilter aFilter = new TopFilter(serial);
            // A filter is kept when it has a serial, or when its version is -1 even though it has
            // no serial.
            if (aFilter.hasSerial() || (aFilter.getVersion() == -1)) {
                    venues.add(aFilter);
            }
        }
    }

    @Override
    public int getTabColor(int position) {
        // The position must be below getCount, and it indexes the same list as the page titles.
        return venues.get(position).getColor();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return true;
    }

    @Override
    public int getCount() {
        return venues.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return venues.get(position).name();
    }

    public long getVenueId(int position) {
        // The id returned is the filter's version value, so a filter kept for having version -1
        // reports -1 here.
        return venues.get(position).getVersion();
    }
}
