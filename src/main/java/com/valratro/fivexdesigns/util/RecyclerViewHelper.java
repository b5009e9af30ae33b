/*
 * Wraps one RecyclerView, created through from. It answers two position questions from the current
 * children and layout manager, whatever layout manager type is set. Nothing is cached, so each
 * call reflects the state at that moment.
 */
package com.valratro.fivexdesigns.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads the item count and the first visible position of a RecyclerView, whatever its layout
 * manager.
 */
public class RecyclerViewHelper {

    private final RecyclerView recyclerView;

    private RecyclerViewHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewHelper from(RecyclerView recyclerView) {
        return new RecyclerViewHelper(recyclerView);
    }

    /**
     * The layout manager's item count; 0 without a layout manager.
     */
    public int getItemCount() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Counts items as the layout manager sees them, which can differ from the adapter during
        // pending updates.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * Layout position of the first child, or RecyclerView.NO_POSITION when nothing is shown.
     */
    public int getFirstVisiblePosition() {
        // Child 0 is the first attached child, which may be only partly on screen.
        View child = recyclerView.getChildCount() > 0 ? recyclerView.getChildAt(0) : null;
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildLayoutPosition(child);
    }
}
