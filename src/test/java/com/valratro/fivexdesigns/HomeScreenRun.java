/*
 * A single test that chains the two activities by hand and waits for visible content before the
 * capture; the backend is stopped in finally even when a step fails.
 */
package com.valratro.fivexdesigns;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: runs the backend stand-in, launches StartActivity through to the
 * home screen, prints the screen's texts and saves target/home-screen.png. Not part of the test
 * suite (run with -Dtest=HomeScreenRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenRun {

    @Test
    public void run() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Idling one second runs whatever StartActivity posts in that span, including the
            // start of the splash screen that is read next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent splashIntent = shadowOf(start).getNextStartedActivity();
            // Robolectric records started activities without launching them, so the recorded
            // intent is used to build SplashActivity by hand.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
            RecyclerView moreApps = splash.findViewById(R.id.list_more_apps);
            // Waits until the first more-apps row exists and its image holds a bitmap, so the
            // capture includes a loaded icon.
            TestSupport.idleUntil(() -> moreApps.getChildCount() > 0 && ((BitmapDrawable) ((ImageView) moreApps
                    .getChildAt(0).findViewById(R.id.img_more_apps)).getDrawable()).getBitmap() != null);

            View root = splash.getWindow().getDecorView();
            System.out.println("Home screen, more apps: " + moreApps.getAdapter().getItemCount());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode the draw
            // produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/home-screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so INVISIBLE and GONE branches are
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with non-empty text are printed, indented, in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
