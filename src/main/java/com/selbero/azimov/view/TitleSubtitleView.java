/*
 * A non-clickable vertical block with a themed title and a subtitle that appears only when it has
 * text. initView inflates the layout into this view, pads it, sets the header background and the
 * title colour, and starts the subtitle hidden. setSubtitle then toggles the subtitle's
 * visibility, and setEnabled passes the enabled state to both text views.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Theme;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

public class TitleSubtitleView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public TitleSubtitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        setOrientation(LinearLayout.VERTICAL);

        // The layout is attached, so the returned root is this layout, and the padding and
        // background land on this view.
        View rootView = inflater.inflate(LayoutIds.titleSubtitle, this, true);

        int padding = AndroidUtils.dipToPixels(8);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.setBackground(ContextCompat.getDrawable(getContext(), DrawableResIds.headerBackground));

        titleView = (TextView) rootView.findViewById(ResourceIds.titleText);
        // The title colour is resolved with the application context from Controller, not with this
        // view's context.
        titleView.setTextColor(Theme.getColor(Controller.getAppContext(), ColorResIds.titleText));
        subtitleView = (TextView) rootView.findViewById(ResourceIds.subtitleText);
        subtitleView.setVisibility(View.GONE);

        // Mark non-interactive
        setClickable(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }

    public void setTitle(String pTitle) {
        titleView.setText(pTitle);
    }

    public void setSubtitle(String pSubtitle) {
        subtitleView.setText(pSubtitle);
        // Null or empty text hides the subtitle with GONE, which also removes the space it takes.
        subtitleView.setVisibility(TextUtils.isEmpty(pSubtitle) ? View.GONE : View.VISIBLE);
    }

}
