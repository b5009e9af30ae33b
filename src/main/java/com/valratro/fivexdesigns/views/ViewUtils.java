/*
 * Two static checks on views: whether one is really on screen with a size, and the z value used to
 * order roots.
 */
package com.valratro.fivexdesigns.views;

import android.os.Build;
import android.view.View;

/**
 * Visibility and depth of views, as the traversers use them.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * True when the view and all its ancestors are VISIBLE and attached (isShown) and it has a
     * non-zero size.
     */
    public static boolean isVisible(View view) {
        // A view that is shown but not yet laid out still has width or height 0, so it counts as
        // not visible.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * The view's z (elevation plus translationZ), used to order root views. 0 before API 21,
     * which has no z.
     */
    public static float getDepth(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0.0f;
        }
        return view.getZ();
    }
}
