package com.elrizo.DeepikaPadukoneSongs;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Grid whose column count adapts in landscape so columns stay about as wide as the requested
 * portrait columns.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Weak so the layout manager never keeps a detached RecyclerView alive.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    protected int desiredColumns;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // The requested count is stored; the adjusted counts are applied through super and never
        // replace it.
        this.desiredColumns = spanCount;
    }

    @Override
    public void onAttachedToWindow( RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
        // Each attach starts from the requested count, not the last applied one.
        super.setSpanCount(computeSpanCount(this.desiredColumns));
    }

    @Override
    public void onDetachedFromWindow( RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Compute the column count for the current orientation.
     * @param portraitColumns Preferred portrait column count.
     * @return the span count.
     */
    protected final int computeSpanCount(final int portraitColumns) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return portraitColumns;
        }

        // Before the first layout the width is 0 and no fit is possible, so the requested count is
        // used and a listener redoes the calculation after layout.
        if (recyclerView.getWidth() == 0) {
            ViewTreeObserver obs = recyclerView.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
            return portraitColumns;
        }

        final Context context = recyclerView.getContext();
        if (ScreenUtils.isLandscape(context)) {
            // Landscape mode: fit columns close to the portrait column width.

            final int viewWidth = recyclerView.getWidth();
            // The preferred portrait column width.
            final int preferredColumnWidth = ScreenUtils.getPortraitWidth(context)/portraitColumns;
            int bestColumns = portraitColumns;
            int bestColumnWidthDiff = Integer.MAX_VALUE;
            int columnWidthDiff = Integer.MAX_VALUE;
            // Try up to 9 column counts starting at portraitColumns to find the best fit.
            for (int c = 0; c < 10 - 1; ++c) {
                final int column = portraitColumns + c;
                final int columnWidth = viewWidth / column;
                final int prevColumnWidthDiff = columnWidthDiff;
                columnWidthDiff = Math.abs(columnWidth - preferredColumnWidth);
                // If this column width is closer than it was to the preferred column width,
                if (columnWidthDiff < bestColumnWidthDiff) {
                    // update our best column count and difference.
                    bestColumns = column;
                    bestColumnWidthDiff = columnWidthDiff;
                } else if (columnWidthDiff > prevColumnWidthDiff) {
                    // We've gone past the minimum difference, so don't waste time evaluating further.
                    break;
                }
            }

            return bestColumns;
        }

        return portraitColumns;
    }

    /**
     * Column width sometimes isn't known until a layout happens.
     * This class will re-adjust the column count once the layout is complete.
     */
    protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // Removed first so the listener runs only once; the older method name is needed before
            // API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(desiredColumns));
        }
    }
}
