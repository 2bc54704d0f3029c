/*
 * A flow layout that places children left to right, wraps them into lines and shows an ellipse
 * view counting the children that don't fit within maxLines. Only the first added child goes in
 * directly. Later ones wait in hiddenViews, and onDraw moves one per draw pass into the layout,
 * which triggers another measure, layout and draw. When onLayout counts more lines than maxLines,
 * onDraw moves the last real child back to the queue and appends the ellipse view once. From then
 * on autoFlow stays false until removeAllViews resets it. setEllipseView must be called before a
 * second child is added.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.DimenIds;
import app.view.EllipseView;

import java.util.LinkedList;
import java.util.Queue;

public class EllipseFlowLayout extends ViewGroup {
  /**
   * Written by onLayout and read by onDraw, so the overflow check uses the most recent layout.
   */
  private int lineCount;
  private View ellipseChild;
  private EllipseView ellipseView;
  private int lineSpacing, itemSpacing;
  /**
   * A negative value means no line limit.
   */
  private int maxLines = -1;
  private boolean autoFlow = true;
  private Queue<View> hiddenViews = new LinkedList<>();

  private void attachEllipse() {
    autoFlow = false;

    // A view can have only one parent, so the ellipse is detached from wherever it sits before
    // being appended as the last child.
    if (ellipseChild.getParent() != null) {
      ((ViewGroup) ellipseChild.getParent()).removeView(ellipseChild);
    }

    super.addView(ellipseChild);
  }

  public EllipseFlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EllipseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initFlow();
  }

  private void initFlow() {
    // ViewGroups skip onDraw by default, and onDraw here drives the reveal and overflow logic.
    this.setWillNotDraw(false);

    itemSpacing = getResources().getDimensionPixelSize(DimenIds.itemSpacing);
    lineSpacing = getResources().getDimensionPixelSize(DimenIds.lineSpacing);
  }

  private void updateEllipseSize() {
    ellipseView.setEllipseSize(hiddenViews.size());
  }

  @Override
  public void addView(View child) {
    // With no children, the index is -1, which ViewGroup.addView treats as append. Every later
    // child is queued, and the ellipse count is updated.
    if (getChildCount() == 0) {
      addView(child, getChildCount() - 1);
    } else {
      hiddenViews.add(child);
      updateEllipseSize();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Within the line limit, show the next hidden view
    if (maxLines < 0 || lineCount <= maxLines) {
      if (!hiddenViews.isEmpty() && autoFlow) {
        View lastHiddenView = hiddenViews.remove();
        if (lastHiddenView != null) {
          // Account for ellipse view
          super.addView(lastHiddenView, getChildCount() - 1);
        }
      }
    }

    // We need an additional line for the ellipse view
    else {
      View childView = getChildAt(getChildCount() - 1);

      if (childView == ellipseChild) {
        childView = getChildAt(getChildCount() - 2);
      }

      if (childView != null) {
        // Remove the last view, since the max lines has been reached
        removeView(childView);
        hiddenViews.add(childView);
        updateEllipseSize();
      }

      if (autoFlow) {
        attachEllipse();
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int width = r - l;
    int xPos = getPaddingLeft();
    int yPos = getPaddingTop();
    int maxChildHeight = 0;

    lineCount = 1;

    for (int index = 0; index < getChildCount(); index++) {
      final View child = getChildAt(index);

      if (child.getVisibility() == View.GONE) {
        continue;
      }

      // Measure
      final int childWidth = child.getMeasuredWidth();
      final int childHeight = child.getMeasuredHeight();
      // A child wraps when it plus the right padding overflows the width. Example: width 300,
      // padding 10, children 100 wide, spacing 8. They sit at x 10 and 118; the third would end at
      // 336, so it wraps. A child wider than a line wraps even when it comes first, adding
      // lineSpacing and one line.
      if ((xPos + childWidth + getPaddingRight()) > width) {
        xPos = getPaddingLeft();
        yPos += lineSpacing + maxChildHeight;
        maxChildHeight = childHeight;

        lineCount++;
      }
      maxChildHeight = Math.max(childHeight, maxChildHeight);

      // Layout
      child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);
      xPos += childWidth + itemSpacing;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int width;
    int height;

    int xPos = getPaddingLeft();
    int yPos = getPaddingTop();
    int maxChildHeight = 0;

    width = resolveSize(MeasureSpec.EXACTLY, widthMeasureSpec);

    for (int index = 0; index < getChildCount(); index++) {
      final View child = getChildAt(index);

      // Child is gone
      if (child.getVisibility() == View.GONE) {
        continue;
      }

      // Child has been marked as ignorable
      if ((child.getTag() instanceof Integer) && ((int) child.getTag() == View.GONE)) {
        continue;
      }

      // Measure
      final int childW = getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
      final int childH = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);

      child.measure(childW, childH);

      final int childWidth = child.getMeasuredWidth();
      final int childHeight = child.getMeasuredHeight();

      if ((xPos + childWidth + getPaddingRight()) > width) {
        xPos = getPaddingLeft();
        yPos += lineSpacing + maxChildHeight;
        maxChildHeight = childHeight;
      }

      maxChildHeight = Math.max(childHeight, maxChildHeight);

      xPos += childWidth + itemSpacing;
    }

    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
      // The trailing itemSpacing added after the last child is subtracted. The width never drops
      // below the horizontal padding.
      width = Math.max(xPos - itemSpacing, getPaddingLeft()) + getPaddingRight();
    }

    int total = 0;
    height = resolveSize(total + yPos + maxChildHeight + getPaddingBottom(), heightMeasureSpec);
    setMeasuredDimension(width, height);
  }

  @Override
  public void removeAllViews() {
    // Resets the reveal cycle. The queue is emptied, the ellipse view is removed with the other
    // children, and autoFlow lets onDraw reveal and attach it again.
    this.autoFlow = true;

    hiddenViews.clear();
    super.removeAllViews();
  }

  @Override
  public void removeView(View view) {
    // Also drops the view from the queue, so a hidden view can be removed too.
    hiddenViews.remove(view);
    super.removeView(view);
  }

  public void setEllipseView(EllipseView ellipseView) {
    this.ellipseView = ellipseView;
    this.ellipseChild = ellipseView.getView();
  }

  public void setMaxLines(int i) {
    this.maxLines = i;
  }
}
