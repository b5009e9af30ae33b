/*
 * Wraps one view in a WeakReference fixed at construction. Every getView call reads the reference
 * again, so callers must null-check each result.
 */
package com.valratro.fivexdesigns.tracking;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A view being tracked. The view is weakly held, so a registered item does not keep its screen
 * alive; getView returns null once the view is gone.
 */
public final class TrackedItem {

    private final WeakReference<View> view;

    public TrackedItem(View view) {
        // A null view gives an item whose getView always returns null.
        this.view = new WeakReference<>(view);
    }

    public final View getView() {
        return this.view.get();
    }
}
