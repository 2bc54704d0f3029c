package widgets;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.events2.PageViewFactory;

/**
 * Makes the tab of a filter tab strip: the page's title, in the page's colour when the adapter gives one.
 */
public class FilterTabViewCreator implements PageViewFactory {

    @Override
    public View createPageView(int position, ViewGroup parent, PagerAdapter adapter) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(adapter == null ? null : adapter.getPageTitle(position));
        if (adapter instanceof TabColorProvider) {
            view.setTextColor(((TabColorProvider) adapter).getTabColor(position));
        }
        return view;
    }
}
