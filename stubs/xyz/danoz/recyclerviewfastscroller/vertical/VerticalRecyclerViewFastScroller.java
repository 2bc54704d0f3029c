/*
 * Stand-in for the RecyclerViewFastScroller library (xyz.danoz 0.1.3, which is built on the old support
 * RecyclerView and so cannot take an AndroidX one): a vertical bar whose handle follows a RecyclerView's scroll and
 * scrolls it when dragged, telling a section indicator where the list is.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * A fast scroller for a vertical RecyclerView.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private static final int HANDLE_SIZE_DP = 48;
    private static final int BAR_WIDTH_DP = 8;

    private final View handle;
    private RecyclerView recyclerView;
    private SectionIndicator<Object> sectionIndicator;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            float progress = range <= 0 ? 0f : (float) view.computeVerticalScrollOffset() / range;
            moveHandleToPosition(progress);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        View bar = new View(context);
        // The bar and handle always take these fixed colors and dp sizes in this stub, and attrs
        // reach only FrameLayout, unlike the library, whose scroller reads its own styled
        // attributes for the bar and handle colors.
        bar.setBackgroundColor(Color.LTGRAY);
        addView(bar, new LayoutParams((int) (BAR_WIDTH_DP * density), LayoutParams.MATCH_PARENT, Gravity.END));
        handle = new View(context);
        handle.setBackgroundColor(Color.DKGRAY);
        addView(handle, new LayoutParams((int) (BAR_WIDTH_DP * density), (int) (HANDLE_SIZE_DP * density),
                Gravity.END | Gravity.TOP));
        setOnTouchListener((v, event) -> onBarTouched(event));
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @SuppressWarnings("unchecked")
    public void setSectionIndicator(SectionIndicator<?> sectionIndicator) {
        this.sectionIndicator = (SectionIndicator<Object>) sectionIndicator;
    }

    /**
     * Puts the handle at the given position, 0 (top) to 1 (bottom).
     */
    public void moveHandleToPosition(float progress) {
        float clamped = Math.max(0f, Math.min(1f, progress));
        handle.setTranslationY(clamped * Math.max(0, getHeight() - handle.getHeight()));
        if (sectionIndicator != null) {
            sectionIndicator.setProgress(clamped);
        }
    }

    private boolean onBarTouched(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (sectionIndicator != null) {
                sectionIndicator.animateAlpha(0f);
            }
            return true;
        }
        float progress = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int count = recyclerView.getAdapter().getItemCount();
        int position = Math.min(count - 1, (int) (progress * count));
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (sectionIndicator != null && adapter instanceof SectionIndexer) {
                SectionIndexer indexer = (SectionIndexer) adapter;
                Object[] sections = indexer.getSections();
                int section = indexer.getSectionForPosition(position);
                if (sections != null && section >= 0 && section < sections.length) {
                    sectionIndicator.setSection(sections[section]);
                }
                sectionIndicator.animateAlpha(1f);
            }
        }
        moveHandleToPosition(progress);
        return true;
    }
}
