/*
 * Drives the launch path from StartActivity into SplashActivity against a BackendServer that is
 * started before each test and stopped after it. The notify_open extra given to StartActivity must
 * reach the intent it starts. SplashActivity is then built from that same intent and must show its
 * backend-filled list. Delivering RESULT_OK back to StartActivity must make it finish.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensSplashWhichFillsHomeFromBackend() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("notify_open", "x")).setup();
        // Advances the main looper's clock by one second so that any start StartActivity posted
        // with a delay has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent splashIntent = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(splashIntent.hasExtra("notify_open"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        RecyclerView moreApps = splash.findViewById(R.id.list_more_apps);
        // Polls because the list fills asynchronously after the backend answers; 2 is the entry
        // count the test expects from the backend's stub data.
        TestSupport.idleUntil(() -> moreApps.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, moreApps.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.img_video_ads).getVisibility());

        shadowOf(start.get()).receiveResult(splashIntent, Activity.RESULT_OK, null);
        assertTrue(start.get().isFinishing());
    }
}
