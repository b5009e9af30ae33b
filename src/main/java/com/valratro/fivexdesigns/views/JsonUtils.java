/*
 * Builds a four-key JSONObject holding a rectangle's position and size, so callers get a ready
 * bounds object without handling the checked exception that JSONObject.put declares.
 */
package com.valratro.fivexdesigns.views;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for describing views.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    // {"x":x,"y":y,"width":w,"height":h}
    public static JSONObject createBounds(int x, int y, int w, int h) {
        JSONObject bounds = new JSONObject();
        try {
            bounds.put("x", x);
            bounds.put("y", y);
            bounds.put("width", w);
            bounds.put("height", h);
        } catch (JSONException e) {
            // put with a non-null key and an int value does not throw.
        }
        // Always returns the object, with all four keys set.
        return bounds;
    }
}
