/*
 * Arranges visible children in rows from left to right, starting a new row when the next child
 * would pass the right padding, with spacing read from dimension resources and an optional
 * maxLines cap from XML. onMeasure measures each child and adds up row heights to size the view;
 * onLayout repeats the same wrapping walk over the measured sizes to place them, so both loops
 * must keep the same rule to agree. In both loops the child that would open row maxLines+1, and
 * every child after it, is skipped.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.DimenIds;
import res.StyleableIds;

/**
 * Lays out children left to right, wrapping them onto new lines
 */
public class FlowLayout extends ViewGroup {

    /**
     * 0, the XML default, means no row limit; otherwise at most this many rows are shown.
     */
    private int maxLines;

    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
        loadSpacing();
    }

    private void loadSpacing() {
        horizontalSpacing = getResources().getDimensionPixelSize(DimenIds.flowHorizontalSpacing);
        verticalSpacing = getResources().getDimensionPixelSize(DimenIds.flowVerticalSpacing);
    }

    /**
     * Read out attributes
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, StyleableIds.FlowLayout, 0, 0);
        try {
            maxLines = a.getInteger(StyleableIds.FlowLayout_maxLines, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int widthSize = right - left;
        final int startLeft = getPaddingLeft();
        int maxHeight = 0;
        int currentTop = getPaddingTop();
        int currentLeft = getPaddingLeft();
        int currentLine = 0;

        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            // GONE children take no space and don't affect wrapping; INVISIBLE ones still do.
            if (view.getVisibility() == GONE) {
                continue;
            }

            final int viewWidth = view.getMeasuredWidth();
            final int viewHeight = view.getMeasuredHeight();

            // A view wraps when its right edge plus the right padding would pass the width,
            // unless it is the first view on its line.
            if (currentLeft > startLeft && viewWidth + currentLeft + getPaddingRight() > widthSize) {
                // Example: width 300, padding 10 on each side, horizontalSpacing 8, three children
                // 120 wide: the second starts at 138 since 138+120+10=268 fits, the third would
                // start at 266 and 266+120+10=396 exceeds 300, so it wraps. A child that is first
                // on its row never wraps, even if it is wider than the row.
                currentLine++;

                // Rows count from 0, so with maxLines 2 the break comes when a child would open
                // the third row.
                if (maxLines != 0 && currentLine >= maxLines) {
                    break;
                }

                currentLeft = startLeft;
                // The next row starts below the tallest child of the finished row plus
                // verticalSpacing; maxHeight then restarts from this child.
                currentTop += maxHeight + verticalSpacing;
                maxHeight = viewHeight;
            }

            maxHeight = Math.max(viewHeight, maxHeight);

            view.layout(currentLeft, currentTop, currentLeft + viewWidth,
                    currentTop + viewHeight);


            // Spacing is added after each child, so it sits between neighbours and is never tested
            // against the right edge for the last child of a row.
            currentLeft += viewWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int suggestedHeight = getPaddingTop();
        int maxHeight = 0;
        int currentHeight = suggestedHeight;
        int currentLeft = getPaddingLeft();
        int currentLine = 0;


        final int startX = getPaddingLeft();

        // resolveSize gives the exact width when the parent fixes it, at most 100 px under an
        // AT_MOST limit, and 100 px when unspecified; wrapping is then tested against this width.
        final int bestWidth = 100;
        final int widthSize = resolveSize(bestWidth, widthMeasureSpec);


        for (int i = 0; i < getChildCount(); i++) {
            final View view = getChildAt(i);

            if (view.getVisibility() == GONE) {
                continue;
            }

            // Arrange view
            final int widthMeasureSize = 0;
            final int heightMeasureSize = 0;

            // Used size 0 means each child is measured against the full spec FlowLayout received,
            // padding included, combined with the child's own layout width and height.
            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    widthMeasureSize, view.getLayoutParams().width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    heightMeasureSize, view.getLayoutParams().height);

            view.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int viewWidth = view.getMeasuredWidth();
            final int viewHeight = view.getMeasuredHeight();

            if (currentLeft > startX && viewWidth + currentLeft + getPaddingRight() > widthSize) {
                currentLine++;

                if (maxLines != 0 && currentLine >= maxLines) {
                    break;
                }

                currentLeft = startX;
                currentHeight += maxHeight + verticalSpacing;
                maxHeight = viewHeight;
            }

            maxHeight = Math.max(viewHeight, maxHeight);

            currentLeft += viewWidth + horizontalSpacing;
        }

        // Final height is top padding plus each row's tallest child, verticalSpacing between rows,
        // and bottom padding; rows of 40 and 30 with spacing 6 and padding 10 give 96 before
        // resolveSize applies the parent's height spec.
        currentHeight += maxHeight;
        currentHeight += getPaddingBottom();
        currentHeight = resolveSize(currentHeight, heightMeasureSpec);

        setMeasuredDimension(widthSize, currentHeight);
    }
}
