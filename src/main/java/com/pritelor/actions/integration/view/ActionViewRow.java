package com.pritelor.actions.integration.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import actions.ActionModel;
import actions.ActionType;
import actionview.ActionLayoutManager;
import actionview.ActionViewRecycler;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The row of action buttons on a card or a list row; the cards' layouts hold it at their row id.
 */
public class ActionViewRow extends LinearLayout {

    public ActionViewRow(Context context) {
        super(context);
    }

    public ActionViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ActionViewRecycler recycler;
    private Function1<? super ActionModel, Unit> onClick;
    private ActionLayoutManager layoutManager;

    public void setRecycler(ActionViewRecycler recycler) {
        this.recycler = recycler;
    }

    public void setActionOnClick(Function1<? super ActionModel, Unit> onClick) {
        this.onClick = onClick;
    }

    public void setLayoutManager(ActionLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Shows one button per action that the layout manager keeps, named by its type; a click hands
     * the action to the click listener.
     */
    public void setActions(Map<ActionType, ActionModel> actions) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (recycler != null) {
                recycler.recycle(getChildAt(i));
            }
        }
        removeAllViews();
        if (layoutManager == null) {
            return;
        }
        List<ActionModel> shown = layoutManager.layout(actions);
        for (ActionModel model : shown) {
            android.view.View reused = recycler != null ? recycler.obtain() : null;
            TextView button = reused instanceof TextView ? (TextView) reused : new TextView(getContext());
            button.setText(model.getType().getName());
            button.setOnClickListener(v -> {
                if (onClick != null) {
                    onClick.invoke(model);
                }
            });
            addView(button);
        }
    }
}
