/*
 * Card that shows a message with a dismiss button and an action button, inflated from a layout
 * into itself. The static show builds a card and sets its text. When a RelativeLayout is given,
 * show also pins the card to the parent's bottom center, full width on phones and 496 dp wide on
 * tablets. Either button slides the card down by its own height and removes it from its parent
 * when the animation ends. The action button then also runs the listener set through
 * setActionListener. The setters return the card so calls can be chained.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import app.res.ColorResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.util.AndroidUtils;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Show a card view with a message and a dismiss button, optionally an action button
 */
public class DismissibleCardView extends CardView {
    private TextView messageView;
    private TextView dismissButton;
    private TextView actionButton;
    private OnClickListener actionListener;
    /**
     * This interpolator and the 250 ms duration below are shared by both animations.
     */
    private Interpolator interpolator = new FastOutSlowInInterpolator();
    private long animationDuration = 250L;

    public DismissibleCardView(Context context) {
        super(context);

        init();
    }

    /**
     * Moves the card down by its full height, then removes it from its parent. The null check
     * covers a card that was already removed before the animation ended.
     */
    private void animateOut() {
        ViewCompat.animate(this)
                .translationY(this.getHeight())
                .setInterpolator(interpolator)
                .setDuration(animationDuration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        super.onAnimationEnd(view);
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }
                    }
                })
                .start();
    }

    private void init() {
        // The layout is attached to this card, so the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(getContext()).inflate(LayoutIds.dismissibleCard, this, true);

        messageView = (TextView) findViewById(ResourceIds.cardMessage);
        dismissButton = (TextView) findViewById(ResourceIds.cardDismissButton);
        actionButton = (TextView) findViewById(ResourceIds.cardActionButton);

        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animateOut();
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card starts leaving before the listener runs, and the listener receives the
                // action button as its view.
                animateOut();

                if (actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });

        // These values are in pixels: a small shadow and square corners.
        setCardElevation(4);
        setRadius(0);

        setCardBackgroundColor(ContextCompat.getColor(getContext(), ColorResIds.cardBackground));
    }

    /**
     * Without a parent the card is returned unattached and with no layout params, so placement is
     * left to the caller.
     */
    public static DismissibleCardView show(RelativeLayout parentLayout, String message, Context context) {
        DismissibleCardView card = new DismissibleCardView(context);
        card.setMessage(message);
        if (parentLayout != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AndroidUtils.isTablet()) {
                // Converts 496 dp to pixels for the current screen density.
                width = AndroidUtils.dipToPixels(496);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            card.setLayoutParams(params);
            parentLayout.addView(card);
        }

        return card;
    }

    public DismissibleCardView setActionListener(OnClickListener listener) {
        this.actionListener = listener;
        return this;
    }

    public DismissibleCardView setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * When the card is attached, it is placed one height lower and animated back up to its resting
     * position. The method returns whether the card had a parent. Before the first layout the
     * height is 0, so no movement is seen.
     */
    public boolean dismiss() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            this.setTranslationY(this.getHeight());
            ViewCompat.animate(this)
                    .translationY(0f)
                    .setInterpolator(interpolator)
                    .setDuration(animationDuration)
                    .start();
        }

        return parent != null;
    }
}
