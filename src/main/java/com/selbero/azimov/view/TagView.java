/*
 * Shows a named tag as a padded horizontal pill. Its single-line label is cut with an ellipsis
 * past 8 ems, and tapping the pill posts a navigation to "/tags_list" that carries the tag's
 * serial. The constructor first styles the view and attaches the click listener, then stores the
 * tag, inflates and adds the label, and fills the label from getTagText. The label must exist
 * before bindText runs. addIcon is a separate call that appends an icon after the label with a 5dp
 * leading margin.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.events2.Nav;
import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.util.AndroidUtils;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.Controller;

import app.interfaces.NamedTag;

public class TagView extends LinearLayout {

    private NamedTag tag;
    private TextView label;


    public TagView(NamedTag tag, Nav nav, ViewGroup parent) {
        // The view and its label are built on the application context from Controller, not on the
        // parent's context.
        super(Controller.getAppContext());

        // Do common init
        init();

        // Set the tag.
        this.tag = tag;

        // Create the child views
        createLabel(parent);

        // Bind the text
        bindText();

    }

    /**
     * init runs before tag is assigned, so overrides of styleView or setClickListener must not
     * read tag.
     */
    public void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        styleView();
        setClickListener();
    }


    protected void createLabel(final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());

        // With attachToRoot false, parent only supplies layout parameters; the label is added to
        // this view, not to parent.
        label = (TextView) inflater.inflate(LayoutIds.tagLabel, parent, false);
        label.setMaxEms(8);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);

        label.setTextColor(ContextCompat.getColor(Controller.getAppContext(), ColorResIds.tagTextColor));

        // Now add it.
        addView(label);
    }

    public void addIcon() {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(DrawableResIds.tagIcon);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(AndroidUtils.dipToPixels(5), 0, 0, 0); // 5dp to px
        addView(icon, lp);
    }

    // MARK: Actions

    protected void onTagClick() {
        Nav nav = new Nav("/tags_list");
        // The serial tells the destination which tag to show. tag is set in the constructor,
        // before any click can happen.
        nav.setSerial(tag.getSerial());
        ReplaceInfoUtil.postInfo(nav);
    }

    // MARK: Listeners

    protected void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClick();
            }
        });
    }

    protected void bindText() {
        // Get the text.
        String tagText = getTagText();

        // Set the label.
        label.setText(tagText);
    }

    // MARK: Styling

    protected void styleView() {
        setBackgroundResource(DrawableResIds.tagBackground);
        int padding = AndroidUtils.dipToPixels(4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    // MARK: Accessors
    protected String getTagText() {
        // Subclasses can override this to change the shown text. bindText calls it from the
        // constructor, so an override must not rely on subclass fields, which are not yet
        // initialised at that point.
        return tag.getName();
    }
}
