/*
 * Robolectric tests of the parallax controller as seen through ListenerRegistry. The controller is
 * expected to start when the first registered listener is marked visible and to stop when the last
 * visible one is unregistered. While running, it should publish accelerometer offsets, and
 * periodic repeats of them, only to visible listeners, and screen state to every registered one.
 * Rec sorts each offset by the thread that published it, sense and broadcast drive the shadow
 * sensor manager and the main looper, and ticks watches the scheduler with real sleeps. setUp and
 * tearDown bracket each test so the shared singletons begin and end stopped.
 */
package com.valratro.fivexdesigns.screenstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.valratro.fivexdesigns.wallpaper.StatePublisher;
import com.valratro.fivexdesigns.wallpaper.WallpaperListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParallaxTest {

    /** A caller's listener: offsets on the main thread come from the sensor, others from the scheduler. */
    static final class Rec implements WallpaperListener, StatePublisher {
        /**
         * Copy-on-write lists, since the scheduler's thread adds to timer while the test thread
         * reads it.
         */
        final List<Float> sensor = new CopyOnWriteArrayList<>();
        final List<Float> timer = new CopyOnWriteArrayList<>();
        final List<Boolean> screen = new CopyOnWriteArrayList<>();
        public StatePublisher getStatePublisher() { return this; }
        /**
         * Under Robolectric the test runs on the main looper's thread and shadow sensor events
         * reach listeners at once, so offsets caused by sense land in sensor and everything else
         * lands in timer.
         */
        public void publishOffset(float o) { (Looper.myLooper() == Looper.getMainLooper() ? sensor : timer).add(o); }
        public void publishScreenState(boolean unlocked) { screen.add(unlocked); }
    }

    /**
     * One registry for the whole process; its state outlives a test unless tearDown unregisters
     * what the test added.
     */
    private final ListenerRegistry registry = ListenerRegistry.getInstance();
    private final List<Rec> recs = new ArrayList<>();
    private Application app;
    private SensorManager sm;
    private Sensor acc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager before the controller is used,
        // so there is a sensor for it to listen to and for sense to feed.
        acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        ScreenStateMonitor.getInstance().setAppContext(app);
        ParallaxController.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        for (Rec r : recs) registry.unregister(r); // the last visible one stops the controller
    }

    private Rec rec(boolean visible) {
        Rec r = new Rec();
        recs.add(r);
        registry.register(r);
        // Only a listener marked visible is expected to get offsets; an unmarked one still gets
        // screen state, as the first test checks.
        if (visible) registry.markVisible(r);
        return r;
    }

    private void sense(float x) {
        // Only x is set; the expected values show an offset of x divided by standard gravity,
        // clamped at 1: GRAVITY_EARTH / 2 gives 0.5, 1 gives about 0.102, 30 gives 1.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, 0, 0}).build());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling runs the broadcast receivers queued on the main looper, so the screen state is
        // settled before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the scheduler publishes to r during 150 ms (after letting a run in flight end). */
    private static boolean ticks(Rec r) throws InterruptedException {
        // Real sleeps, because the scheduler runs on its own thread and idling the main looper
        // does not drive it.
        Thread.sleep(60);
        r.timer.clear();
        Thread.sleep(150);
        return !r.timer.isEmpty();
    }

    @Test
    public void visibleListenerStartsControllerAndGetsOffsetsAndScreenState() throws Exception {
        Rec hidden = rec(false);
        Rec r = rec(true);
        sense(SensorManager.GRAVITY_EARTH / 2);
        // Exactly one sensor offset, 4.903 / 9.807 = 0.5, and none to the hidden listener.
        assertEquals(List.of(0.5f), r.sensor);
        assertTrue(ticks(r));
        // The scheduler repeats the last sensor offset.
        assertEquals(0.5f, r.timer.get(0), 0f);

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse("paused while locked", ticks(r));
        broadcast(Intent.ACTION_USER_PRESENT);
        assertTrue(ticks(r));
        // true on start, false on screen off, true on user present; the hidden listener sees the
        // same sequence.
        assertEquals(List.of(true, false, true), r.screen);
        assertEquals(List.of(true, false, true), hidden.screen);
        assertTrue(hidden.sensor.isEmpty() && hidden.timer.isEmpty());

        registry.unregister(r);
        assertFalse("stopped", ticks(r));
        // Stopping also unregisters from the sensor manager.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Still three entries: once stopped, the screen-off broadcast reaches no listener.
        assertEquals(3, hidden.screen.size());
    }

    @Test
    public void controllerStartsAndStopsOnlyWhenVisibleSetTurnsEmptyOrNonEmpty() throws Exception {
        Rec a = rec(true);
        Rec b = rec(true);
        // Marking b visible while a is visible does not start again, so there is no second screen
        // state.
        assertEquals("started once", List.of(true), a.screen);
        registry.unregister(a);
        assertTrue("still running for b", ticks(b));
        sense(1f);
        assertEquals(List.of(1f / SensorManager.GRAVITY_EARTH), b.sensor);
        registry.unregister(b);
        assertFalse(ticks(b));
    }

    @Test
    public void sensorReportsOnlyChangedClampedOffsetsAndFirstAfterRestart() {
        Rec r = rec(true);
        sense(1f);
        sense(1f);
        sense(30f);
        sense(40f);
        registry.unregister(r);
        sense(2f);
        registry.register(r);
        registry.markVisible(r);
        sense(40f);
        // Trace: 1 gives 0.102; the repeated 1 is unchanged and dropped; 30 clamps to 1; 40 also
        // clamps to 1 and is dropped; 2 arrives while stopped and is lost; after the restart 40
        // gives 1 again, reported though equal to the last value because it is the first since the
        // restart.
        assertEquals(List.of(1f / SensorManager.GRAVITY_EARTH, 1f, 1f), r.sensor);
    }

    @Test
    public void receiverIgnoresRepeatsAndKeyguardedScreenOnAndRestartKeepsTheLock() throws Exception {
        Rec r = rec(true);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The second screen off is a repeat and publishes nothing.
        broadcast(Intent.ACTION_SCREEN_OFF);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
        // Screen on while the keyguard is in restricted input mode leaves the state locked.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertEquals(List.of(true, false), r.screen);
        assertFalse(ticks(r));

        registry.unregister(r);
        registry.register(r);
        registry.markVisible(r);
        // A restart publishes the current lock, false, rather than assuming unlocked.
        assertEquals("restarted under the keyguard", List.of(true, false, false), r.screen);
        assertFalse(ticks(r));
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(false);
        broadcast(Intent.ACTION_SCREEN_ON);
        // With the keyguard down, screen on now unlocks and the scheduler resumes.
        assertEquals(List.of(true, false, false, true), r.screen);
        assertTrue(ticks(r));
    }
}
