package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * The bubble beside a list's fast scroller: it shows the title of the section being scrolled through and follows the
 * scroller's handle.
 */
public class SectionScrollIndicator extends AppCompatTextView implements SectionIndicator<Object> {

    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgress(float progress) {
        View parent = (View) getParent();
        if (parent != null) {
            setTranslationY(progress * Math.max(0, parent.getHeight() - getHeight()));
        }
    }

    @Override
    public void setSection(Object section) {
        setText(section == null ? null : section.toString());
    }

    @Override
    public void animateAlpha(float alpha) {
        animate().alpha(alpha);
    }
}
