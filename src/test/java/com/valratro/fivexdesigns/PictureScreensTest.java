/*
 * Exercises PictureActivity's fragment screens end to end, with a BackendServer on port 8089
 * serving picture pages and MediaScannerShadow completing media scans. Each test first writes a
 * meta_data preference whose category list decides the start screen, then builds the activity. It
 * waits with TestSupport.idleUntil until the expected fragment in fragment_container has laid out
 * its RecyclerView rows before tapping any of them. Screens are told apart by fragment class and
 * by arguments such as category_id, parent_id and picture_data. Paging is checked through adapter
 * item counts, the fragment's logged responses and a counting proxy server.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;
import com.valratro.fivexdesigns.picture.PictureFullViewFragment;
import com.valratro.fivexdesigns.picture.PictureListFragment;
import com.valratro.fivexdesigns.picture.PictureMainCategoryFragment;
import com.valratro.fivexdesigns.picture.SubCategoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import com.valratro.fivexdesigns.urls.ImageUrls;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The picture screens of PictureActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerShadow.class)
public class PictureScreensTest {

    /**
     * One picture in the JSON shape the full view receives as picture_data. Its id 7 and name
     * Coral7 form the saved file name Beauty Models_7_Coral7.jpg checked later, and its source_url
     * is what the buy action encodes into the search link.
     */
    private static final String PICTURE = "{\"id\":\"7\",\"name\":\"Coral7\",\"image\":\"coral.png\","
            + "\"source_url\":\"http://localhost:8089/images/coral.png\"}";

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.startBackend();
        // FileProvider keeps the roots it has read in a static cache, while each test gets fresh
        // external folders, so the cache is cleared before any share builds a content uri.
        TestSupport.forgetFileProviderRoots();
        app = RuntimeEnvironment.getApplication();
        // Storage write permission is granted so that the full-view download can save its file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one category entry for meta_data, with is_parent_id written as a bare JSON boolean.
     * For example, category("1", true) gives category_id 1, category_name C1 and is_parent_id
     * true.
     */
    private static String category(String id, boolean isParent) {
        return "{\"category_id\":\"" + id + "\",\"category_name\":\"C" + id + "\",\"is_parent_id\":" + isParent + "}";
    }

    private ActivityController<PictureActivity> start(String... categories) {
        // Each category is joined into pictureCategoryDataArrayList, and with no categories the
        // preference is written empty. commit, not apply, makes the value readable before the
        // activity is built on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("meta_data", categories.length == 0 ? ""
                : "{\"pictureCategoryDataArrayList\":[" + String.join(",", categories) + "]}").commit();
        return Robolectric.buildActivity(PictureActivity.class).setup();
    }

    private PictureActivity open(String... categories) {
        return start(categories).get();
    }

    /**
     * Opens the activity the way a notification does: notify_open plus picture_data carrying
     * PICTURE, which leads straight to the full view.
     */
    private static PictureActivity openPicture() {
        return Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra("notify_open", "1").putExtra("picture_data", PICTURE)).setup().get();
    }

    private static Fragment shown(PictureActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The list of the shown screen, once that screen is up and its item at position laid out. */
    private static RecyclerView list(PictureActivity activity, Class<?> screen, int id, int position) {
        // Waits until the shown fragment is of the wanted class, has a view, and its RecyclerView
        // with this id has bound a holder at position. Only then can tap find the item view
        // without getting a null holder.
        TestSupport.idleUntil(() -> screen.isInstance(shown(activity)) && shown(activity).getView() != null
                && ((RecyclerView) shown(activity).getView().findViewById(id)).findViewHolderForAdapterPosition(position) != null);
        return shown(activity).getView().findViewById(id);
    }

    private static void tap(RecyclerView list, int position, int viewId) {
        // Clicks the child view with viewId inside the row at position. The row must already be
        // bound, which list ensures.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    private static int shownPictures(PictureActivity activity) {
        // Precondition: the shown fragment must have a view containing list_picture, or this
        // dereferences null.
        return ((RecyclerView) shown(activity).getView().findViewById(R.id.list_picture)).getAdapter().getItemCount();
    }

    @Test
    public void startScreenFollowsMetaData() {
        // With no categories in meta_data, the start screen is the plain picture list with no
        // arguments.
        Fragment list = shown(open());
        assertTrue(list instanceof PictureListFragment);
        assertNull(list.getArguments());

        // A single parent category opens its own picture list with category_id, and a single
        // non-parent category opens sub-categories keyed by parent_id. Two or more categories show
        // the main category list.
        Fragment own = shown(open(category("1", true)));
        assertTrue(own instanceof PictureListFragment);
        assertEquals("1", own.getArguments().getString("category_id"));

        Fragment sub = shown(open(category("2", false)));
        assertTrue(sub instanceof SubCategoryFragment);
        assertEquals("2", sub.getArguments().getString("parent_id"));

        assertTrue(shown(open(category("1", true), category("2", false))) instanceof PictureMainCategoryFragment);
    }

    @Test
    public void recreationKeepsTheShownScreenAndBackStack() {
        // Tapping row 0 (category 1, a parent) pushes a PictureListFragment. After recreate, that
        // screen, its category_id and the two back-stack entries must survive, and one back press
        // must return to the main categories.
        ActivityController<PictureActivity> controller = start(category("1", true), category("2", false));
        tap(list(controller.get(), PictureMainCategoryFragment.class, R.id.list_picture_main_category, 0), 0, R.id.lay_picture_category);
        TestSupport.idleUntil(() -> shown(controller.get()) instanceof PictureListFragment);
        PictureActivity activity = controller.recreate().get();
        // Drains the fragment transactions posted during recreation before the restored screen is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof PictureListFragment);
        assertEquals("1", shown(activity).getArguments().getString("category_id"));
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof PictureMainCategoryFragment);
    }

    @Test
    public void categoryTapOpensListOrSubCategories() {
        PictureActivity activity = open(category("1", true), category("2", false));
        // Row 1 is category 2, a non-parent, so the tap opens its sub-categories; that screen
        // reuses the list_picture_main_category id for its list.
        tap(list(activity, PictureMainCategoryFragment.class, R.id.list_picture_main_category, 1), 1, R.id.lay_picture_category);
        RecyclerView sub = list(activity, SubCategoryFragment.class, R.id.list_picture_main_category, 1);
        assertEquals(2, sub.getAdapter().getItemCount());
        TextView name = sub.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_picture_category);
        // Outdoor is the name the backend's data gives the second sub-category; tapping it lists
        // that sub-category's pictures.
        assertEquals("Outdoor", name.getText().toString());
        tap(sub, 1, R.id.lay_picture_category);
        list(activity, PictureListFragment.class, R.id.list_picture, 1);
        assertEquals(2, shownPictures(activity)); // category 5's pictures

        // Two back presses pop the picture list and then the sub-category screen, returning to the
        // main categories, where category 1 then loads its first page of 20.
        activity.onBackPressed();
        activity.onBackPressed();
        tap(list(activity, PictureMainCategoryFragment.class, R.id.list_picture_main_category, 0), 0, R.id.lay_picture_category);
        TestSupport.idleUntil(() -> shown(activity) instanceof PictureListFragment
                && shown(activity).getView() != null && shownPictures(activity) == 20);
        assertEquals("1", shown(activity).getArguments().getString("category_id"));
    }

    @Test
    public void pictureListPagesAndOpensFullView() {
        PictureActivity activity = open(category("1", true));
        // Pages hold 20 items, and scrolling to the last loaded row asks for the next page. The
        // count therefore goes 20, then 40, then 45, because the final page is short.
        RecyclerView list = list(activity, PictureListFragment.class, R.id.list_picture, 0);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 40);
        list.scrollToPosition(39);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 45);
        list.scrollToPosition(44);
        // The wait is measured in real time because the response would arrive from another thread,
        // not from the looper's clock.
        long settled = System.currentTimeMillis() + 1000; // a real second for a request that should not come
        TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(45, list.getAdapter().getItemCount());
        // Three logged responses, one per page, show that no fourth page was fetched after the
        // short page.
        assertEquals(3, ShadowLog.getLogsForTag("PictureListFragment").stream()
                .filter(l -> l.msg.startsWith("response:")).count());

        // Row 44 is the 45th picture, so the full view's picture_data must carry id 45.
        tap(list, 44, R.id.img_picture);
        TestSupport.idleUntil(() -> shown(activity) instanceof PictureFullViewFragment);
        assertTrue(shown(activity).getArguments().getString("picture_data").contains("\"id\":\"45\""));

        PictureActivity empty = open(category("2", true)); // 2 has sub-categories, no pictures of its own
        // An empty result makes the list screen show txt_no_picture_list.
        TestSupport.idleUntil(() -> empty.findViewById(R.id.txt_no_picture_list).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedPageIsAskedForAgainOnScroll() throws Exception {
        // Swaps the shared server for one serving a temporary folder that holds only a copy of
        // pictures.json, so the file can be renamed away mid-test.
        server.stop();
        File dir = Files.createTempDirectory("backend").toFile();
        File pictures = new File(dir, "pictures.json");
        Files.copy(new File("stubs/backend/pictures.json").toPath(), pictures.toPath());
        server = BackendServer.start(8089, dir);
        PictureActivity activity = open(category("1", true));
        RecyclerView list = list(activity, PictureListFragment.class, R.id.list_picture, 0);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        File away = new File(dir, "away.json");
        assertTrue(pictures.renameTo(away)); // the next page answers 500
        list.scrollToPosition(19);
        // Waits for the fragment's error log entry for the failed second page.
        TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("PictureListFragment").stream().anyMatch(l -> l.msg.startsWith("error:")));
        assertTrue(away.renameTo(pictures));
        // With the file back, scrolling within the loaded rows must ask again for the page that
        // failed, bringing the count to 40.
        list.scrollToPosition(15);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 40);
    }

    @Test
    public void fullViewDownloadsSharesAndDeletes() {
        PictureActivity activity = openPicture(); // the full view, opened as a notification opens it
        View view = shown(activity).getView();
        ImageView download = view.findViewById(R.id.img_download);
        // Downloads land under the app's external Pictures folder as Sample Studio/Beauty
        // Models_<id>_<name>.jpg, here with id 7 and name Coral7.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Sample Studio/Beauty Models_7_Coral7.jpg");
        download.performClick();
        TestSupport.idleUntil(saved::isFile);
        // Once the file is saved, the download icon becomes the delete icon, which makes the same
        // button ask to delete later in the test.
        TestSupport.idleUntil(() -> shadowOf(download.getDrawable()).getCreatedFromResId() == R.drawable.icon_social_delete);

        // While the target package is not installed, the targeted share only shows a toast. Once
        // it is installed, the share intent names that package and streams the saved file through
        // a content uri ending in the URL-encoded file name.
        view.findViewById(R.id.img_share_whats_app).performClick();
        assertEquals(app.getString(R.string.msg_install_application_first), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        view.findViewById(R.id.img_share_whats_app).performClick();
        // awaitStarted is needed because this share is started after asynchronous work, unlike
        // img_buy below, whose intent is read at once.
        Intent send = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/jpg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Beauty%20Models_7_Coral7.jpg"));

        // The general share names no package and copies a caption, announced by a toast.
        view.findViewById(R.id.img_share).performClick();
        Intent share = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNull(share.getPackage());
        assertEquals(app.getString(R.string.msg_caption_copied), ShadowToast.getTextOfLatestToast());

        // Registers a resolver for ACTION_CHOOSER so the set-as chooser resolves; the chooser
        // wraps an ACTION_ATTACH_DATA intent.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        view.findViewById(R.id.img_set_as).performClick();
        Intent setAs = TestSupport.awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, setAs.getAction());
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) setAs.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Buy opens a search-by-image page with the picture's source_url URL-encoded as image_url.
        view.findViewById(R.id.img_buy).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://www.google.com/searchbyimage?client=webbrowser&rls=en&site=search"
                + "&image_url=http%3A%2F%2Flocalhost%3A8089%2Fimages%2Fcoral.png", search.getDataString());

        // With the file saved, the same button now asks for confirmation. Accepting deletes the
        // file and restores the download icon.
        download.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msg_image_delete),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(R.drawable.icon_social_download, shadowOf(download.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pagingSendsOneRequestAtATime() throws Exception {
        // A proxy on port 8091 counts each /pictures request and forwards its body and content
        // type to the real backend, returning the backend's body with status 200.
        AtomicInteger requests = new AtomicInteger();
        HttpServer counter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8091), 0);
        counter.createContext("/pictures", exchange -> { // counts, then passes the request on to the backend
            requests.incrementAndGet();
            HttpURLConnection backend = (HttpURLConnection) new URL(TestSupport.BASE_URL + "pictures").openConnection();
            backend.setDoOutput(true);
            backend.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
            backend.getOutputStream().write(exchange.getRequestBody().readAllBytes());
            byte[] body = backend.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        counter.start();
        // The app is pointed at the proxy, and the finally block always restores the default so
        // later tests reach port 8089 again.
        ImageUrls.setBaseUrl("http://localhost:8091/");
        try {
            PictureActivity activity = open(category("1", true));
            RecyclerView list = list(activity, PictureListFragment.class, R.id.list_picture, 0);
            TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            // A large scroll reaches the end of page one and triggers page two; the loop waits in
            // real time until the proxy sees that second request or 5 seconds pass.
            list.scrollBy(0, 5000);
            long end = System.currentTimeMillis() + 5000;
            while (requests.get() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            list.scrollBy(0, -300); // while the second page is pending
            list.scrollBy(0, 300);
            TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 40);
            // Scrolling back down while page two is still in flight must not send a duplicate
            // request, so exactly two requests reach the proxy once 40 items show.
            assertEquals(2, requests.get());
        } finally {
            ImageUrls.setBaseUrl(TestSupport.BASE_URL);
            counter.stop(0);
        }
    }

    @Test
    public void notificationLaunchOpensFullViewAndBackReturnsToSplash() {
        PictureActivity activity = openPicture();
        assertTrue(shown(activity) instanceof PictureFullViewFragment);
        assertEquals(PICTURE, shown(activity).getArguments().getString("picture_data"));
        // Back from a full view opened by a notification starts SplashActivity with CLEAR_TOP and
        // SINGLE_TOP and finishes this activity.
        activity.onBackPressed();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, splash.getFlags());
        assertTrue(activity.isFinishing());
    }
}
