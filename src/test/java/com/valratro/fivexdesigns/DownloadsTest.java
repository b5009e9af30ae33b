/*
 * Drives DownloadActivity under Robolectric with real JPEG files in the app's picture folder.
 * Helpers write pictures with chosen modification times, open the list and wait for it to load,
 * and tap rows. The tests then check row order, the details fragment, the share, set-as and delete
 * buttons, and the checks shareImage makes before it starts anything. Posted work is flushed by
 * idling the main looper, so each assertion sees the results of the step before it.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;
import com.valratro.fivexdesigns.util.AppUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The downloads list and download details, and the share rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class DownloadsTest {

    @Before
    public void forgetFileProviderRoots() {
        TestSupport.forgetFileProviderRoots();
    }

    /**
     * Writes an 8x8 JPEG at quality 90 into the folder that getStoragePath returns for true, then
     * stamps its modification time; the list sorts newest first by that time, so the assert stops
     * a test from running with an order it cannot rely on.
     */
    private static File savePicture(String name, long modified) throws IOException {
        File file = new File(AppUtils2.getStoragePath(RuntimeEnvironment.getApplication(), true), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * Waits for loading by case: with 0 expected rows it waits for the empty text, otherwise for
     * any row; a last idle lets the list settle before the exact count is checked. For example
     * openDownloads(2) waits for a first row, then asserts 2 rows and a GONE empty text.
     */
    private static DownloadActivity openDownloads(int expectedRows) {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_download);
        TextView empty = activity.findViewById(R.id.txt_no_download);
        TestSupport.idleUntil(() -> expectedRows == 0 ? empty.getVisibility() == View.VISIBLE
                : list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expectedRows, list.getAdapter().getItemCount());
        assertEquals(expectedRows == 0 ? View.VISIBLE : View.GONE, empty.getVisibility());
        return activity;
    }

    private static void tapRow(DownloadActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list_download);
        // Clicks the row's img_download child, not the row itself;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
        // visible positions can be tapped.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment details(DownloadActivity activity) {
        // Null while no details fragment is added, which the tests use to check that it never
        // opened or was closed.
        return activity.getSupportFragmentManager().findFragmentByTag("DownloadDetailsFragment");
    }

    static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadsListNewestFirstTapOpensDetailsMissingFileShowsMessage() throws IOException {
        openDownloads(0);

        File older = savePicture("older.jpg", 1_000_000L);
        File newer = savePicture("newer.jpg", 2_000_000L);
        // A subdirectory in the same folder must not become a row, which is why two files give
        // exactly 2 rows.
        new File(older.getParentFile(), "not_a_file").mkdir();
        DownloadActivity activity = openDownloads(2);

        // The file is deleted after the list has loaded, so its row remains; newest first puts it
        // at position 1, and tapping it shows a toast instead of details.
        assertTrue(older.delete());
        tapRow(activity, 1);
        assertEquals(activity.getString(R.string.msg_picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(details(activity));

        tapRow(activity, 0);
        // Row 0 is the newer file, and the details fragment gets its absolute path under
        // image_path.
        assertEquals(newer.getAbsolutePath(), details(activity).requireArguments().getString("image_path"));
        assertTrue(activity.findViewById(R.id.img_download_details).isShown());
    }

    @Test
    public void detailsShareSetAsAndDelete() throws Exception {
        File picture = savePicture("pic.jpg", 1_000_000L);
        DownloadActivity activity = openDownloads(1);
        tapRow(activity, 0);
        String authority = activity.getPackageName() + ".provider";

        activity.findViewById(R.id.img_share).performClick();
        Intent send = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The stream is a content URI under the package name plus .provider, not a file path, and
        // its path ends with the picture folder and the file name.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(authority, uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Sample Studio/pic.jpg"));

        // The system's chooser resolves on a device.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // Registering this activity with an ACTION_CHOOSER filter makes the chooser resolvable in
        // the test's package manager, so set-as starts a chooser; the next test leaves it
        // unregistered and gets ACTION_VIEW instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        activity.findViewById(R.id.img_set_as).performClick();
        Intent setAs = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        // The chooser wraps an ACTION_ATTACH_DATA intent that carries the same content URI and
        // image/jpg type as the share.
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
        assertEquals("image/jpg", attach.getType());

        // With the details open, clicking img_download asks for confirmation; the positive button
        // deletes the file and removes the details fragment, and the activity stays open on the
        // now empty list.
        activity.findViewById(R.id.img_download).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_image_delete), messageOf(ask));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picture.exists());
        assertNull(details(activity));
        TextView empty = activity.findViewById(R.id.txt_no_download);
        TestSupport.idleUntil(() -> empty.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareImageNeedsNetworkAFileAndFallsBackToViewWithoutChooser() throws IOException {
        File picture = savePicture("pic.jpg", 1_000_000L);
        DownloadActivity activity = openDownloads(1);

        // A directory is not a shareable file, so nothing is started.
        activity.shareImage(activity, picture.getParent(), "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no chooser registered, a real file falls back to an ACTION_VIEW intent on its
        // content URI with image/jpg.
        activity.shareImage(activity, picture.getPath(), "set_wallpaper");
        Intent view = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/jpg", view.getType());

        // Outside the provider's roots (the folder's fallback when external storage is missing).
        File internal = new File(activity.getFilesDir(), "pic.jpg");
        assertTrue(picture.renameTo(internal));
        // A file under getFilesDir lies outside the provider's roots, so no URI can be made: the
        // fail-to-load toast appears and nothing starts. Renaming it back restores the file for
        // the next step.
        activity.shareImage(activity, internal.getPath(), "");
        String failed = activity.getString(R.string.msg_fail_to_load_image);
        TestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(internal.renameTo(picture));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, shareImage shows the connection alert and starts nothing, even
        // for a valid file.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.shareImage(activity, picture.getPath(), "");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.msg_connection_not_available), messageOf(alert));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
