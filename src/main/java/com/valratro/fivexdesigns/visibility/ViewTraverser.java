/*
 * Contract for walking a view tree: describe returns a view's bounds as JSON, and traverse hands
 * each view to visit to the callback.
 */
package com.valratro.fivexdesigns.visibility;

import android.view.View;

import org.json.JSONObject;

public interface ViewTraverser {

    public interface TraversalCallback {
        void onVisit(View view, ViewTraverser viewTraverser, JSONObject json);
    }

    JSONObject describe(View view);

    void traverse(View view, JSONObject json, TraversalCallback traversalCallback, boolean zOrdered);
}
