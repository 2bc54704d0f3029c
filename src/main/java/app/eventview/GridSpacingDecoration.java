/*
 * Adds even gaps around the items of a grid RecyclerView by computing offsets for each item from
 * its column and row. With a GridLayoutManager, the real span size, span index and row group come
 * from its SpanSizeLookup; with any other manager, each item is assumed to take one span.
 */
package app.eventview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final boolean includeEdge;
    private int spanCount;
    private int spacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position

        RecyclerView.LayoutManager lManager = parent.getLayoutManager();

        int spanSize = 1;
        // Fallback when the manager is not a grid: with spanCount 3, position 7 is column 1 of row
        // 2.
        int columnIndex = position % spanCount; // item column
        int rowIndex = (int) Math.floor(position / spanCount);

        if (lManager instanceof GridLayoutManager) {
            GridLayoutManager.SpanSizeLookup sizeLookup = ((GridLayoutManager) lManager).getSpanSizeLookup();
            spanSize = sizeLookup.getSpanSize(position);
            columnIndex = sizeLookup.getSpanIndex(position, spanCount); // item column
            rowIndex = sizeLookup.getSpanGroupIndex(position, spanCount); // item row
        }

        // With includeEdge, the first item gets no side or top offset, only bottom spacing.
        if (position == 0 && includeEdge) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = spacing;
        } else {
            // Left shrinks and right grows across a row, so neighbouring offsets add up to one
            // spacing. With spacing 30 and 3 spans: column 0 gets left 30, right 10; column 1 gets
            // left 20, right 20; column 2 gets left 10, right 30.
            outRect.left = spacing - columnIndex * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (columnIndex + spanSize) * spacing / spanCount; // (column + spanSize) * ((1f / spanCount) * spacing)

            // Only the first row gets top spacing; later rows get their gap from the bottom offset
            // of the row above.
            if (rowIndex == 0) {
                outRect.top = spacing; // top edge
            }

            outRect.bottom = spacing; // item bottom
        }
    }
}
