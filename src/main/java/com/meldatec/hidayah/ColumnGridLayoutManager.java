package com.meldatec.hidayah;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * An extension of {@link GridLayoutManager} that overrides its span count
 * and picks the number of columns from the width of the attached
 * RecyclerView and the preferred column width.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Contains the most recent span count, as set via {@link #setSpanCount(int)}.
     */
    protected int spanCount;
    /**
     * The RecyclerView this manager is attached to; empty while detached.
     * @see SpanCountLayoutListener
     * @see #computeSpanCount(int)
     */
    protected WeakReference<RecyclerView> recyclerViewRef;
    {
        // The reference starts empty instead of null, so computeSpanCount() can call get() before
        // the first attach and simply return the given count.
        recyclerViewRef = new WeakReference<>(null);
    }

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * This is a one-shot listener: it removes itself before recomputing, so each registration
     * triggers exactly one recomputation.
     */
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;
        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Before API 16 the removal method had the deprecated name
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The recomputation starts from the last count passed to setSpanCount().
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
        }
    }

    /**
     * Picks the span count whose column width comes closest to the preferred
     * column width, trying up to nine counts starting from the given one.
     * If the RecyclerView has not been laid out yet, a one-time layout listener
     * recomputes the span count later and the given count is returned.
     * @see SpanCountLayoutListener
     */
    protected final int computeSpanCount(int spanCountFromUser) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCountFromUser;
        }
        if (recyclerView.getWidth() == 0) {
            // Width is zero before layout, so the span calculation is repeated on global layout
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(recyclerView));
            return spanCountFromUser;
        }
        Context ctx = recyclerView.getContext();
        boolean fittingEnabled = ThemeUtils.isColumnFittingEnabled(ctx);
        // When column fitting is disabled, the caller's count is kept unchanged.
        if (!fittingEnabled) {
            return spanCountFromUser;
        }
        int widthAvailable = recyclerView.getWidth();
        // The target column width is the preferred grid width divided by the requested count.
        // spanCountFromUser must be at least 1, otherwise this divides by zero.
        int desiredColumnWidth = ThemeUtils.getPreferredGridWidth(ctx) / spanCountFromUser;
        int step = 0;
        int bestSpanCount = spanCountFromUser;
        int lastDifference = Integer.MAX_VALUE;
        int bestDifference = Integer.MAX_VALUE;
        while (true) {
            int i = step;
            // Only counts from spanCountFromUser to spanCountFromUser + 8 are tried; fewer columns
            // than requested is never chosen.
            if (i >= 9) {
                return bestSpanCount;
            }
            int currentSpanCount = spanCountFromUser + i;
            int columnWidth = widthAvailable / currentSpanCount;
            int widthDifference = Math.abs(columnWidth - desiredColumnWidth);
            if (widthDifference < bestDifference) {
                bestDifference = widthDifference;
                bestSpanCount = currentSpanCount;
            } else if (widthDifference > lastDifference) {
                return bestSpanCount;
            }
            lastDifference = widthDifference;
            step = i + 1;
        }
    }
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerViewRef = new WeakReference<>(view);
        // The count is recomputed on every attach, because the width may have changed while the
        // view was detached.
        super.setSpanCount(this.computeSpanCount(this.spanCount));
    }
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // The view is released on detach. Until the next attach, computeSpanCount() returns the
        // given count unchanged.
        this.recyclerViewRef = new WeakReference<>(null);
    }
    @Override
    public void setSpanCount(int n) {
        super.setSpanCount(n);
        // The value is recorded here so that the next attach and the layout listener start from
        // the most recent count.
        this.spanCount = n;
    }
}
