/*
 * Covers SettingActivity's option rows and WebViewActivity, mostly by clicking views and reading
 * the intents Robolectric records as started. The preferences privacy_policy_url, developer_name
 * and feedback_email are seeded before the settings screen is built, because the asserted intents
 * carry their values. The web view tests drive the shadow WebView's client callbacks and
 * back-navigation flag by hand. They also check the offline path, where a dialog sends the user to
 * wireless settings and the page loads only after the user returns.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.fivexdesigns.util.AppUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

/** The settings screen and the WebView screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsWebViewTest {

    private static final String URL = "https://example.com/privacy";

    /**
     * Reads the next started intent right after the click, so it suits only rows that start their
     * activity synchronously; otherwise it returns null.
     */
    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the notification choice dialog, checks which item is pre-checked, and clicks the
     * chosen item through the ListView. It then idles so the dialog's handler runs before the
     * caller reads the stored value.
     */
    private static AlertDialog chooseNotification(SettingActivity activity, int expectedChecked, int choice) {
        activity.findViewById(R.id.txt_notification).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals(expectedChecked, items.getCheckedItemPosition());
        // performItemClick needs a view for the position, and a fresh one from the adapter serves.
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void settingsOptions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("privacy_policy_url", URL)
                .putString("developer_name", "Valratro").putString("feedback_email", "fb@example.com").commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        Intent privacy = clickAndGetStarted(activity, R.id.txt_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(URL, privacy.getStringExtra("web_url"));

        Intent more = clickAndGetStarted(activity, R.id.txt_more_from_us);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The developer_name preference becomes the store search's pub: query.
        assertEquals("market://search?q=pub:Valratro", more.getDataString());

        Intent tell = clickAndGetStarted(activity, R.id.txt_tell_a_friend);
        assertEquals(Intent.ACTION_CHOOSER, tell.getAction());
        Intent text = tell.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));

        Intent feedback = clickAndGetStarted(activity, R.id.txt_feedback);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        assertArrayEquals(new String[]{"fb@example.com"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Fills both image caches first so clearing can be checked. The memory cache must end
        // empty and the disk file must be gone, and the clear also stores today's date in
        // last_user_update as dd-MM-yyyy.
        ImageLoader loader = ImageLoader.getInstance();
        loader.getMemoryCache().put("cached", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        loader.getDiskCache().save("http://x/cached.jpg", new ByteArrayInputStream(new byte[]{1, 2}), null);
        activity.findViewById(R.id.txt_clear_cache).performClick();
        assertEquals(activity.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertFalse(loader.getDiskCache().get("http://x/cached.jpg").exists());
        assertEquals(AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"),
                AppUtils2.getPrefString(app, "last_user_update", null));

        // Item 0 is "off", item 1 "on"; on by default.
        assertFalse(chooseNotification(activity, 1, 0).isShowing());
        // Each getPrefBoolean default is the opposite of the expected value, so only a value
        // actually written by the dialog passes.
        assertFalse(AppUtils2.getPrefBoolean(app, "send_push", true));
        // With push now off, item 0 is the checked one, and choosing item 1 turns push back on.
        chooseNotification(activity, 0, 1);
        assertTrue(AppUtils2.getPrefBoolean(app, "send_push", false));
    }

    @Test
    public void webViewLoadsShowsProgressOpensOutsideAndWalksBack() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("web_url", URL)).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        View progress = activity.findViewById(R.id.progressBar);
        // The URL from the web_url extra is loaded during setup.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // The progress view follows the client's page callbacks: it is visible on start and gone
        // on finish.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, progress.getVisibility());

        Intent outside = clickAndGetStarted(activity, R.id.img_buy);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(URL, outside.getDataString());

        // Back goes back in the WebView's history while it can, and finishes the activity only
        // once it cannot.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewOfflineOffersSettingsAndReloadsOnReturn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat itself as offline, so it loads nothing
        // and shows an alert instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("web_url", URL)).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertNull(shadowOf(webView).getLastLoadedUrl());

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_connection_not_available), DownloadsTest.messageOf(alert));
        // The negative button opens wireless settings for a result.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

        // Even a cancelled result triggers a reload, but after a delay: nothing is loaded at 900
        // ms, and the URL is loaded by 1000 ms.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }
}
