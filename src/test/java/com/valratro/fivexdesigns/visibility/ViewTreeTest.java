/*
 * Robolectric tests of RootViewTraverser and ChildViewTraverser against real activity layouts
 * whose views are tracked in the shared TrackedItemRegistry. The root traverser is expected to
 * visit, lowest Z first, the root views of tracked items that are visible and non-empty, handing
 * each one the child traverser. The child traverser orders children by Z when its last flag is
 * true and describes a view by screen position and size. screen builds and lays out each activity,
 * and tearDown removes tracked items, since the registry outlives the test.
 */
package com.valratro.fivexdesigns.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.valratro.fivexdesigns.registry.TrackedItemRegistry;
import com.valratro.fivexdesigns.tracking.TrackedItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewTreeTest {

    private final TrackedItemRegistry registry = TrackedItemRegistry.getInstance();
    private final List<TrackedItem> items = new ArrayList<>();
    private final List<View> visited = new ArrayList<>();
    private final List<ViewTraverser> handedOn = new ArrayList<>();
    /**
     * Records each visited view and the traverser given to continue from it.
     */
    private final ViewTraverser.TraversalCallback record = (v, t, json) -> {
        visited.add(v);
        handedOn.add(t);
    };

    @After
    public void tearDown() {
        for (TrackedItem i : items) registry.remove(i);
    }

    /** An activity whose content is a 100x200 FrameLayout with children of the given widths (20 high). */
    private FrameLayout screen(int... widths) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(a);
        for (int w : widths) root.addView(new FrameLayout(a), new FrameLayout.LayoutParams(w, 20));
        a.setContentView(root, new LayoutParams(100, 200));
        // Idling runs layout, so children have their sizes and screen positions before they are
        // tracked.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    private void track(View v) {
        TrackedItem i = new TrackedItem(v);
        items.add(i);
        registry.add(i);
    }

    @Test
    public void rootTraverserVisitsRootsByDepthAndChildTraverserDescribesAndOrdersByZ() throws Exception {
        FrameLayout one = screen(10, 20, 30);
        FrameLayout two = screen(10);
        // Z -1 puts the later activity's root first.
        two.getRootView().setZ(-1f);
        track(one.getChildAt(0));
        track(one.getChildAt(2));
        track(two.getChildAt(0));
        ChildViewTraverser child = new ChildViewTraverser();
        new RootViewTraverser(child).traverse(null, new JSONObject(), record, true);
        assertEquals(List.of(two.getRootView(), one.getRootView()), visited);
        // Both roots are handed the same child traverser that was passed to the constructor.
        assertSame(child, handedOn.get(0));
        assertSame(child, handedOn.get(1));

        ((FrameLayout.LayoutParams) one.getChildAt(1).getLayoutParams()).setMargins(5, 7, 0, 0);
        // Translating the parent shifts the child on screen, so x and y must match
        // getLocationOnScreen plus the 5 and 7 margins, not the margins alone; width 20 comes from
        // the params and height 20 from screen.
        one.setTranslationX(3f); // screen coordinates, not parent-relative ones
        one.setTranslationY(4f);
        one.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        one.getLocationOnScreen(at);
        JSONObject b = child.describe(one.getChildAt(1));
        assertEquals(List.of(at[0] + 5, at[1] + 7, 20, 20), List.of(b.getInt("x"), b.getInt("y"), b.getInt("width"), b.getInt("height")));

        one.getChildAt(0).setZ(2f);
        one.getChildAt(2).setZ(2f);
        visited.clear();
        child.traverse(one, new JSONObject(), record, true);
        // Child 1 keeps Z 0 and comes first; children 0 and 2 tie at Z 2 and keep layout order.
        assertEquals(List.of(one.getChildAt(1), one.getChildAt(0), one.getChildAt(2)), visited);
        visited.clear();
        child.traverse(one, new JSONObject(), record, false);
        // With false the Z values are ignored and layout order stands.
        assertEquals(List.of(one.getChildAt(0), one.getChildAt(1), one.getChildAt(2)), visited);
    }

    @Test
    public void rootTraverserSkipsHiddenAndEmptyItemsAndKeepsFirstSeenOrderAtEqualDepth() {
        FrameLayout first = screen(10);
        FrameLayout hidden = screen(10, 0);
        FrameLayout second = screen(10);
        // One child is invisible and the other is 0 wide, so neither counts and hidden's root is
        // never visited.
        hidden.getChildAt(0).setVisibility(View.INVISIBLE);
        track(first.getChildAt(0));
        track(hidden.getChildAt(0));
        track(hidden.getChildAt(1));
        track(second.getChildAt(0));
        new RootViewTraverser(new ChildViewTraverser()).traverse(null, new JSONObject(), record, true);
        // first and second share a depth and keep the order in which their items were added.
        assertEquals(List.of(first.getRootView(), second.getRootView()), visited);

        visited.clear();
        new ChildViewTraverser().traverse(first.getChildAt(0), new JSONObject(), record, true);
        assertTrue("a leaf has no children to visit", visited.isEmpty());
    }
}
