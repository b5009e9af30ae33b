/*
 * Collects the root views of visible tracked items, orders them by depth, and passes each one to
 * the callback with the child traverser, so the walk below each root uses that traverser. The
 * roots come from TrackedItemRegistry, not from the view argument.
 */
package com.valratro.fivexdesigns.visibility;

import android.view.View;

import com.valratro.fivexdesigns.registry.TrackedItemRegistry;
import com.valratro.fivexdesigns.tracking.TrackedItem;
import com.valratro.fivexdesigns.views.JsonUtils;
import com.valratro.fivexdesigns.views.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public final class RootViewTraverser implements ViewTraverser {

    private final ViewTraverser childTraverser;

    public RootViewTraverser(ViewTraverser viewTraverser) {
        this.childTraverser = viewTraverser;
    }

    @Override
    public final JSONObject describe(View view) {
        // The root level has no size of its own, so it reports zero bounds.
        return JsonUtils.createBounds(0, 0, 0, 0);
    }

    @Override
    public final void traverse(View view, JSONObject json, TraversalCallback traversalCallback, boolean zOrdered) {
        ArrayList<View> roots = new ArrayList<>();
        TrackedItemRegistry registry = TrackedItemRegistry.getInstance();
        // Without a registry instance, no roots are found and nothing is visited.
        if (registry != null) {
            Collection<TrackedItem> items = registry.getVisible();
            // Identity keys mean a root shared by several items is added once. The capacity is
            // twice the item count plus three, for example 13 for 5 items.
            IdentityHashMap<View, View> seen = new IdentityHashMap<>((items.size() << 1) + 3);
            for (TrackedItem item : items) {
                View itemView = item.getView();
                if (itemView != null && ViewUtils.isVisible(itemView)) {
                    View rootView = itemView.getRootView();
                    if (!(rootView == null || seen.containsKey(rootView))) {
                        seen.put(rootView, rootView);
                        float depth = ViewUtils.getDepth(rootView);
                        // Insert so that the root views stay ordered by depth
                        int index = roots.size();
                        // Strict greater-than keeps roots of equal depth in first-seen order. For
                        // example, depths 1, 3, 2 end up ordered 1, 2, 3.
                        while (index > 0 && ViewUtils.getDepth(roots.get(index - 1)) > depth) {
                            index--;
                        }
                        roots.add(index, rootView);
                    }
                }
            }
        }
        for (View root : roots) {
            traversalCallback.onVisit(root, this.childTraverser, json);
        }
    }
}
