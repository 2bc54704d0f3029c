/*
 * Horizontal strip of clickable text items, one per Sort, which passes a tapped item's Sort to a
 * SortPresenter and highlights whichever Sort it is told is selected. setSorts rebuilds the
 * children, or hides the strip when the list is empty. Each child carries its Sort as its tag, and
 * both onClick and highlightSelected read that tag back. Colours, background and text style come
 * from the StyleProvider taken from the injector at construction.
 */
package com.pritelor.multievent.view.sort;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.view.AzimovTextView;

import common.core.base.di.Injector;
import common.core.style.StyleConfig;
import common.core.style.StyleProvider;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MEGSortView extends LinearLayout implements SortView, View.OnClickListener {

    private final StyleProvider style;
    private SortPresenter presenter;

    public MEGSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        style = Injector.getInstance().getService(StyleConfig.class).get();
        init();
    }

    private TextView createSortView(Sort sort) {
        Context ctx = getContext();

        ContextThemeWrapper custom_theme = new ContextThemeWrapper(ctx, R.style.SortItem);
        AzimovTextView view = new AzimovTextView(custom_theme, null, 0);
        view.setBackground(style.getBackground(ctx));
        view.setTag(sort);
        view.setText(sort.getTitle());
        // Selected children get the selected colour and every other state gets the unselected one.
        // The selected entry must come first, because the empty state set matches any state.
        view.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}}, new int[] {style.getSelectedColor(ctx), style.getUnselectedColor(ctx)}));
        view.setTypeface(null, style.getTextStyle(ctx));
        view.setSelected(false);

        return view;
    }

    private void init() {
        setOrientation(HORIZONTAL);

        // In the layout editor an empty list is applied, which leaves the strip hidden.
        if (isInEditMode()) {
            setSorts(new ArrayList<Sort>());
        }
    }

    private void addSortViews(List<Sort> sorts) {
        removeAllViews();

        // Every item shares these params with weight 1, so leftover width is split equally between
        // items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        for (Sort s : sorts) {
            TextView v = createSortView(s);
            v.setOnClickListener(this);

            addView(v, params);
        }

        requestLayout();
    }

    private void highlightSelected(Sort sort) {
        int len = getChildCount();
        for (int i = 0; i < len; i++) {
            TextView v = (TextView) getChildAt(i);
            // Exactly the children whose tag equals sort end up selected, and all others are
            // cleared, so an unknown sort deselects everything.
            boolean selected = sort.equals(v.getTag());
            v.setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Clicks are ignored until setPresenter has been called.
        if (presenter != null && tag instanceof Sort) {
            presenter.onSortSelected((Sort) tag);
        }
    }

    @Override
    public void setPresenter(SortPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSelected(Sort sort) {
        highlightSelected(sort);
    }

    @Override
    public void setSorts(List<Sort> sorts) {
        if (sorts.isEmpty()) {
            setVisibility(GONE);
            removeAllViews();
        } else {
            setVisibility(VISIBLE);
            addSortViews(sorts);
        }
    }

}
