/*
 * Describes a view by its on-screen bounds and visits the direct children of a view group.
 * Children are visited in index order or, on Lollipop and later when zOrdered is set, by ascending
 * z. Each child goes to the callback with this traverser, so the callback can recurse using the
 * same traverser. A view that is not a ViewGroup yields no visits.
 */
package com.valratro.fivexdesigns.visibility;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.valratro.fivexdesigns.views.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public final class ChildViewTraverser implements ViewTraverser {

    /**
     * Reused by every describe call to receive the screen position, so no array is allocated per
     * view.
     */
    private final int[] location = new int[2];

    @Override
    public final JSONObject describe(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        view.getLocationOnScreen(this.location);
        return JsonUtils.createBounds(this.location[0], this.location[1], width, height);
    }

    @Override
    public final void traverse(View view, JSONObject json, TraversalCallback traversalCallback, boolean zOrdered) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int i = 0;
            // getZ exists only from Lollipop, so older devices fall back to index order.
            if (!zOrdered || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                while (i < viewGroup.getChildCount()) {
                    traversalCallback.onVisit(viewGroup.getChildAt(i), this, json);
                    i++;
                }
                return;
            }
            // Group the children by their z value and visit the groups in ascending z order
            HashMap<Float, ArrayList<View>> childrenByZ = new HashMap<>();
            while (i < viewGroup.getChildCount()) {
                View child = viewGroup.getChildAt(i);
                Float z = child.getZ();
                ArrayList<View> group = childrenByZ.get(z);
                if (group == null) {
                    group = new ArrayList<>();
                    childrenByZ.put(z, group);
                }
                group.add(child);
                i++;
            }
            ArrayList<Float> zValues = new ArrayList<>(childrenByZ.keySet());
            // For example, children with z values 2, 0 and 2 are visited as the z 0 child first,
            // then the two z 2 children in index order.
            Collections.sort(zValues);
            for (Float key : zValues) {
                for (View child : childrenByZ.get(key)) {
                    traversalCallback.onVisit(child, this, json);
                }
            }
        }
    }
}
