/*
 * Tests call startBackend in setUp and stop the returned server in tearDown. idleUntil is the
 * waiting primitive the other helpers build on. It mixes looper time with real sleeps because
 * backend responses arrive on other threads.
 */
package com.valratro.fivexdesigns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import backend.BackendServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in on the port the app's base_url names, and waits for the app's
 * asynchronous work on the main looper.
 */
final class TestSupport {

    /**
     * Must name the port startBackend binds; tests that reroute ImageUrls restore it to this
     * value.
     */
    static final String BASE_URL = "http://localhost:8089/";

    private TestSupport() {
    }

    static BackendServer startBackend() {
        return BackendServer.start(8089, new File("stubs/backend"));
    }

    /** The next activity started from activity, once its asynchronous work started one. */
    static Intent awaitStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** FileProvider keeps the roots it read in a static map; each test has new folders. */
    static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper's clock on until done holds, or fails after 10 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round advances the looper clock by 10 ms and also sleeps 10 ms of real time, so
            // background threads can post results that the next round then runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until done holds or the time limit
                // passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
