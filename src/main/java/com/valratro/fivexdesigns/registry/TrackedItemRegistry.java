/*
 * Keeps one shared, ordered list of TrackedItem objects with no duplicates, and hands out filtered
 * copies of it. add and remove change the list directly. getVisible walks it and keeps only items
 * whose weakly held view is still alive and passes ViewUtils.isVisible, so an item whose view was
 * collected drops out of the result but stays in the list. No call takes a lock, so all calls
 * share the list unsynchronized.
 */
package com.valratro.fivexdesigns.registry;

import android.view.View;

import com.valratro.fivexdesigns.tracking.TrackedItem;
import com.valratro.fivexdesigns.views.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Process-wide set of tracked items, in the order they were added. Meant for the main thread, like
 * the views it holds.
 */
public final class TrackedItemRegistry {

    private static final TrackedItemRegistry instance = new TrackedItemRegistry();

    private final ArrayList<TrackedItem> items = new ArrayList<>();

    private TrackedItemRegistry() {
    }

    public static TrackedItemRegistry getInstance() {
        return instance;
    }

    // Adding an item already present does nothing.
    public final void add(TrackedItem item) {
        // TrackedItem does not override equals, so contains compares identity: two items wrapping
        // the same view are both kept. A null item is ignored.
        if (item != null && !this.items.contains(item)) {
            this.items.add(item);
        }
    }

    public final void remove(TrackedItem item) {
        // Removing a null item or one that is not present leaves the list unchanged.
        this.items.remove(item);
    }

    /**
     * A new list of the items whose view still exists and is visible (ViewUtils.isVisible), in
     * the order they were added.
     */
    public final Collection<TrackedItem> getVisible() {
        ArrayList<TrackedItem> visible = new ArrayList<>();
        for (TrackedItem item : this.items) {
            // The view is read once into a local, so it cannot be collected between the null check
            // and isVisible.
            View view = item.getView();
            if (view != null && ViewUtils.isVisible(view)) {
                visible.add(item);
            }
        }
        return visible;
    }
}
