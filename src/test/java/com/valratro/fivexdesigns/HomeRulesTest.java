/*
 * Checks the rules behind the home screen against a backend started fresh for each test: when a
 * cached server response is reused or fetched again, the AppUtils2 date and time helpers, how
 * AppDataHelper copies fields into preferences, and when runAction runs at once or later.
 */
package com.valratro.fivexdesigns;

import static com.valratro.fivexdesigns.HomeScreenTest.day;
import static com.valratro.fivexdesigns.HomeScreenTest.launch;
import static com.valratro.fivexdesigns.HomeScreenTest.moreApps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import backend.BackendServer;

import com.valratro.fivexdesigns.util.AppDataHelper;
import com.valratro.fivexdesigns.util.AppUtils2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TimeZone;

/** The rules the home screen rests on: cache freshness, dates, copying the app data, the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    BackendServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's clock by whole seconds, running every task posted with a delay
     * inside that span.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void cachedResponse_usedWithinIntervalOrOffline_refetchedWhenStale() {
        // last_user_update is today, so the launch is not a first run, which would blank fcm_token
        // as HomeScreenTest shows; the cache lists one app and allows reuse for 3600000 ms, one
        // hour.
        prefs.edit().putBoolean("version_code_10", false).putString("last_user_update", day(0))
                .putString("last_responce_data", "{\"statuscode\":1,\"last_update_data_interval\":3600000,"
                        + "\"more_apps\":[{\"package_name\":\"p.one\",\"app_icon_url\":\"\"}]}")
                .putString("fcm_token", "tok")
                .putString("last_responce_update_date", "" + (System.currentTimeMillis() - 1000)).commit();
        // Saved 1 s ago, the cache is within its hour: its one app appears at once, and 2 s later
        // no fetch has replaced fcm_token or the list.
        SplashActivity fresh = launch();
        assertEquals(1, moreApps(fresh).getAdapter().getItemCount());
        idle(2);
        assertEquals("tok", prefs.getString("fcm_token", ""));
        assertEquals(1, moreApps(fresh).getAdapter().getItemCount());

        // 7200000 ms is two hours, past the 3600000 ms interval, so the list starts empty and a
        // fetch fills the backend's 2 apps and changes fcm_token.
        prefs.edit().putString("last_responce_update_date", "" + (System.currentTimeMillis() - 7200000)).commit();
        SplashActivity stale = launch();
        assertEquals(0, moreApps(stale).getAdapter().getItemCount());
        TestSupport.idleUntil(() -> moreApps(stale).getAdapter().getItemCount() == 2);
        assertNotEquals("tok", prefs.getString("fcm_token", ""));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, even a saved date of 0 does not force a fetch: the cache, now holding the 2
        // fetched apps, is shown and no alert is raised.
        shadowOf(cm).setActiveNetworkInfo(null);
        prefs.edit().putString("last_responce_update_date", "0").commit();
        SplashActivity offline = launch();
        idle(2);
        assertEquals(2, moreApps(offline).getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dates_dayDifferenceConvertAndTimeDifference() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A fixed default zone keeps the day counts the same on any machine; finally restores
            // the old zone so later tests are unaffected.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            String from = AppUtils2.convertDateFormat("28-03-2026", "dd-MM-yyyy", "yyyy-MM-dd");
            assertEquals("2026-03-28", from);
            // The day difference is end minus start in whole days, negative when the two are
            // swapped and 0 when either cannot be parsed.
            assertEquals(3, AppUtils2.getDayDifference(from, "2026-03-31"));
            assertEquals(-3, AppUtils2.getDayDifference("2026-03-31", from));
            assertEquals(0, AppUtils2.getDayDifference("bad", from));
            assertEquals("junk", AppUtils2.convertDateFormat("junk", "dd-MM-yyyy", "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // getTimeDifference parses both millisecond strings, allowing surrounding spaces, and
        // returns second minus first: 2500 - 1000 = 1500. An empty string gives 0.
        assertEquals(1500L, AppUtils2.getTimeDifference("1000", " 2500 "));
        assertEquals(-1500L, AppUtils2.getTimeDifference("2500", "1000"));
        assertEquals(0L, AppUtils2.getTimeDifference("0", ""));
    }

    @Test
    public void appDataHelper_copiesCachedResponseAndComparesVersion() {
        // Neither a missing cached response nor one that is not valid JSON makes the loaders write
        // anything or report an update.
        assertFalse(AppDataHelper.isUpdateRequired(app));
        prefs.edit().putString("last_responce_data", "{not json").commit();
        AppDataHelper.loadGeneralSettings(app);
        AppDataHelper.loadMetaData(app);
        assertFalse(AppDataHelper.isUpdateRequired(app));
        assertFalse(prefs.contains("developer_name") || prefs.contains("meta_data"));

        prefs.edit().putString("last_responce_data", "{\"developer_name\":\"Dev\",\"clear_data_count\":5,"
                + "\"last_update_data_interval\":60000,\"check_google_rewarded_video_ad\":true,\"add_data\":4,"
                + "\"rewarded_video_ad_impressions_interval\":600000,\"rewarded_video_ad_unit_id\":\"unit\","
                + "\"latest_version_code\":10,\"meta_data\":{\"pictureCategoryDataArrayList\":[{\"category_id\":\"7\"}]}}")
                .commit();
        AppDataHelper.loadGeneralSettings(app);
        AppDataHelper.loadAdSettings(app);
        AppDataHelper.loadAdUnitIds(app);
        AppDataHelper.loadMetaData(app);
        assertEquals("Dev", prefs.getString("developer_name", null));
        // A key absent from the response is still written, as an empty string for feedback_email.
        assertEquals("", prefs.getString("feedback_email", null));
        assertEquals(5, prefs.getInt("clear_data_count", 0));
        assertEquals(60000L, prefs.getLong("last_update_data_interval", 0));
        assertTrue(prefs.getBoolean("check_google_rewarded_video_ad", false));
        assertEquals(4, prefs.getInt("add_data", 0));
        assertEquals(600000L, prefs.getLong("rewarded_video_ad_impressions_interval", 0));
        assertEquals("unit", prefs.getString("rewarded_video_ad_unit_id", null));
        assertTrue(prefs.getString("meta_data", "").contains("\"category_id\":\"7\""));
        assertFalse(AppDataHelper.isUpdateRequired(app));
        // latest_version_code 10 needs no update while 11 does, so the installed version counts as
        // at least 10 and below 11.
        prefs.edit().putString("last_responce_data", "{\"latest_version_code\":11}").commit();
        assertTrue(AppDataHelper.isUpdateRequired(app));
    }

    @Test
    public void runAction_interstitialFirstUnlessImmediateOrAdFree() {
        SplashActivity a = HomeScreenTest.launchFilled();
        idle(1);
        a.setScreenReady(true);
        int[] runs = {0};
        // 0 runs the action synchronously; 2 defers it until an idle of 1 s.
        a.runAction(() -> runs[0]++, 0);
        assertEquals(1, runs[0]);
        a.runAction(() -> runs[0]++, 2);
        assertEquals(1, runs[0]);
        idle(1);
        assertEquals(2, runs[0]);

        long now = System.currentTimeMillis();
        // A reward loaded now with a 600000 ms interval counts as ad-free, so even 2 runs the
        // action at once.
        prefs.edit().putLong("rewarded_video_ad_previous_load_add_timemills", now)
                .putLong("rewarded_video_ad_impressions_interval_temp", 600000L).commit();
        a.runAction(() -> runs[0]++, 2);
        assertEquals(3, runs[0]);
        // 600001 ms ago is just past that 10-minute window, so the deferred path returns.
        prefs.edit().putLong("rewarded_video_ad_previous_load_add_timemills", now - 600001L).commit();
        a.runAction(() -> runs[0]++, 2);
        assertEquals(3, runs[0]);
        idle(1);
        assertEquals(4, runs[0]);
    }
}
