package app.eventview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingDecorationTest {

    private Rect offsetsOf(int position, boolean includeEdge) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 9;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 900);

        Rect outRect = new Rect();
        new GridSpacingDecoration(3, 30, includeEdge)
                .getItemOffsets(outRect, list.getChildAt(position), list, new RecyclerView.State());
        return outRect;
    }

    @Test
    public void gapsAreSharedBetweenColumnsAndOnlyTheFirstRowGetsATopGap() {
        assertEquals(new Rect(20, 30, 20, 30), offsetsOf(1, false));
        assertEquals(new Rect(10, 0, 30, 30), offsetsOf(5, false));
    }

    @Test
    public void withEdgesTheFirstItemGetsOnlyABottomGap() {
        assertEquals(new Rect(0, 0, 0, 30), offsetsOf(0, true));
        assertEquals(new Rect(30, 30, 10, 30), offsetsOf(0, false));
    }
}
