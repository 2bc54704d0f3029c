/*
 * Draws a horizontal divider under the children of a RecyclerView, using the drawable that the
 * context's theme gives for listDivider. The divider spans the list width inside its horizontal
 * padding, and the last child is skipped unless showLastDivider is set.
 */
package tags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private final int[] attrs = new int[]{android.R.attr.listDivider};
    private boolean showLastDivider = false;

    public DividerItemDecoration(Context context, boolean showLastDivider) {
        // Reads the attrs array, which holds one attribute, so the divider sits at index 0;
        // recycle returns the TypedArray once the drawable has been read.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        this.showLastDivider = showLastDivider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // left and right take the horizontal padding into account, so the divider spans only the
        // content area.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // the last child gets no divider unless showLastDivider is set
        int childCount = parent.getChildCount() + (showLastDivider ? 0 : -1);

        // With 5 children and showLastDivider false, childCount is 4, so 4 dividers are drawn;
        // with no children it is -1 and the loop does not run.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }
}
