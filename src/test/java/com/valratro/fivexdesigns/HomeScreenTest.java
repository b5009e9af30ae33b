/*
 * Launches SplashActivity against a backend restarted for each test and checks what the home
 * screen does: the offline alert and the return from network settings, the update dialog for a
 * newer server version, the upkeep run at start, every button's target, the double back press and
 * the rewarded video dialog. HomeRulesTest imports the static helpers launch, moreApps and day
 * from here.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.BackPressTimer;
import com.valratro.fivexdesigns.util.RequestCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The home screen (SplashActivity) from its launch. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Milliseconds in a day, 24 * 60 * 60 * 1000.
     */
    static final long DAY = 86400000L;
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

    static SplashActivity launch() {
        // setup drives create, start and resume, so the activity's startup work has been posted
        // when it returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Launches and waits until the backend's two more-apps fill the home. */
    static SplashActivity launchFilled() {
        SplashActivity a = launch();
        TestSupport.idleUntil(() -> moreApps(a).getAdapter().getItemCount() == 2);
        return a;
    }

    static RecyclerView moreApps(Activity a) {
        return a.findViewById(R.id.list_more_apps);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idles after the click so that work the button posts, such as starting an activity, is
        // done before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String day(long offset) {
        // Formats today shifted by offset milliseconds as dd-MM-yyyy, the format the tests store
        // in last_user_update; day(-2 * DAY) is two days ago.
        return AppUtils2.formatDate(System.currentTimeMillis() + offset, "dd-MM-yyyy");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static Intent next(Activity a) {
        // Each call takes the next recorded intent off the queue, so the calls must follow the
        // order in which activities were started.
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void homeData_offlineAlertOpensNetworkSettingsAndReturnFetches() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so the network can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity a = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog alert = dialog();
        assertEquals(app.getString(R.string.msg_connection_not_available), text(alert, android.R.id.message));

        // The negative button opens wireless settings for a result with request code 212.
        press(alert, DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(212, settings.requestCode);

        shadowOf(cm).setActiveNetworkInfo(online);
        // Returning from settings starts a new fetch even with RESULT_CANCELED; now online, it
        // fills the 2 apps, shows the list and the video button, caches the response with its date
        // and dismisses the alert.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        TestSupport.idleUntil(() -> moreApps(a).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, moreApps(a).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_video_ads).getVisibility());
        assertTrue(prefs.getString("last_responce_data", "").contains("feedback@example.com"));
        assertFalse(prefs.getString("last_responce_update_date", "").isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeData_newerServerVersionShowsUpdateDialogOpeningStore() throws Exception {
        server.stop();
        // The default server is stopped and its two JSON files are copied to a temp folder, so the
        // edit never touches the shared files.
        File dir = Files.createTempDirectory("backend").toFile();
        for (String f : new String[]{"app_data.json", "categories.json"}) {
            Files.copy(new File("stubs/backend", f).toPath(), new File(dir, f).toPath());
        }
        File data = new File(dir, "app_data.json");
        // The replace needs this exact text, with one space after the colon; with other formatting
        // the version would stay 10 and no dialog would appear.
        Files.writeString(data.toPath(), Files.readString(data.toPath())
                .replace("\"latest_version_code\": 10", "\"latest_version_code\": 11"));
        server = BackendServer.start(8089, dir);

        SplashActivity a = launch();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = dialog();
        assertEquals(app.getString(R.string.msg_update), text(update, android.R.id.message));
        press(update, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store details URI for the app's own package.
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
    }

    @Test
    public void startUpkeep_firstRunClearsThenEveryFewDays() throws Exception {
        // Initialising first gives ImageLoader the memory cache that the upkeep is expected to
        // clear.
        AppInitializer.init(app);
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().getMemoryCache().put("k", bmp);
        prefs.edit().putString("meta_data", "{}").putString("fcm_token", "t").commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sample Studio/Beauty Models_1.jpg");
        old.getParentFile().mkdirs();
        old.createNewFile();

        // With no last_user_update this launch is a first run: meta_data and fcm_token are
        // blanked, today is recorded, the memory cache is emptied and changeAlbumDirectory is set
        // false, while the existing picture file is kept.
        launch();
        assertEquals("", prefs.getString("meta_data", null));
        assertEquals("", prefs.getString("fcm_token", null));
        assertEquals(day(0), prefs.getString("last_user_update", ""));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));
        assertFalse(prefs.getBoolean("changeAlbumDirectory", true));
        assertTrue(old.exists());

        ImageLoader.getInstance().getMemoryCache().put("k", bmp);
        // Two days since the last upkeep is too soon: the date and the cached bitmap stay.
        prefs.edit().putString("last_user_update", day(-2 * DAY)).commit();
        launch();
        assertEquals(day(-2 * DAY), prefs.getString("last_user_update", ""));
        assertEquals(bmp, ImageLoader.getInstance().getMemoryCache().get("k"));

        // Three days triggers it again, so the threshold lies after two days and at or before
        // three.
        prefs.edit().putString("last_user_update", day(-3 * DAY)).commit();
        launch();
        assertEquals(day(0), prefs.getString("last_user_update", ""));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));
    }

    @Test
    public void homeButtons_openTheirScreensAndBackTwiceLeaves() {
        SplashActivity a = launchFilled();
        ShadowActivity sa = shadowOf(a);
        click(a, R.id.img_pictures);
        // Without the storage permission both buttons only request it; each request is read back
        // right after its click, before any result is delivered.
        ShadowActivity.PermissionsRequest pictures = sa.getLastRequestedPermission();
        click(a, R.id.img_downloads);
        ShadowActivity.PermissionsRequest downloads = sa.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pictures.requestedPermissions);
        assertEquals(RequestCodes.PERMISSION_DOWNLOAD, downloads.requestCode);
        // Drains the started intents; none may name a component, so no screen opened before the
        // permission was granted.
        for (Intent i; (i = next(a)) != null; ) {
            assertNull(i.getComponent());
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PERMISSION_GRANTED, and each result opens its own screen:
        // pictures, then downloads.
        a.onRequestPermissionsResult(pictures.requestCode, pictures.requestedPermissions, new int[]{0});
        assertEquals(PictureActivity.class.getName(), target(next(a)));
        a.onRequestPermissionsResult(downloads.requestCode, downloads.requestedPermissions, new int[]{0});
        assertEquals(DownloadActivity.class.getName(), target(next(a)));

        click(a, R.id.img_settings);
        assertEquals(SettingActivity.class.getName(), target(next(a)));
        click(a, R.id.txt_privacy_policy);
        Intent web = next(a);
        assertEquals(WebViewActivity.class.getName(), target(web));
        // The privacy page URL is built from the backend's base URL.
        assertEquals(TestSupport.BASE_URL + "privacy.html", web.getStringExtra("web_url"));

        click(a, R.id.img_rate);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
        click(a, R.id.img_share);
        Intent share = next(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(a, R.id.img_feedback);
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The feedback mail goes to the address held in the backend's response.
        assertArrayEquals(new String[]{"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        String two = "com.example.moreapp.two";
        ComponentName main = new ComponentName(two, two + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the second app gets a launcher activity, so row 0 opens its store page and row 1
        // launches the installed app directly.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        moreApps(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_more_apps).performClick();
        assertEquals("market://details?id=com.example.moreapp.one", next(a).getDataString());
        moreApps(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_more_apps).performClick();
        assertEquals(main, next(a).getComponent());

        // start(0) is called before the first back press; that press shows the exit toast and
        // stays, and the second finishes with RESULT_OK.
        BackPressTimer.start(0);
        a.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
    }

    @Test
    public void rewardedVideo_dialogShowsMinutesAndWatchingAddsInterval() {
        SplashActivity a = launchFilled();
        click(a, R.id.img_video_ads);
        AlertDialog video = dialog();
        // The first offer reads 10 minutes; watching stores 600000 ms as the temp interval, and
        // the next offer reads 20 minutes, 600000 + 600000 ms.
        assertTrue(text(video, android.R.id.message).contains("10 minutes"));
        press(video, DialogInterface.BUTTON_POSITIVE);
        TestSupport.idleUntil(() -> prefs.getLong("rewarded_video_ad_impressions_interval_temp", 0) == 600000L);
        click(a, R.id.img_video_ads);
        assertTrue(text(dialog(), android.R.id.message).contains("20 minutes"));
    }
}
