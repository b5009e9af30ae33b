package com.valratro.fivexdesigns;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.objects.MetaDataCategory;
import com.valratro.fivexdesigns.utils.AppUtils;
import com.valratro.fivexdesigns.utils.RequestCodes;
import com.valratro.fivexdesigns.utils.ErrorLogger;
import com.valratro.fivexdesigns.utils.AppUtils2;
import com.valratro.fivexdesigns.picture.PictureFullViewFragment;
import com.valratro.fivexdesigns.picture.PictureListFragment;
import com.valratro.fivexdesigns.picture.PictureMainCategoryFragment;
import com.valratro.fivexdesigns.picture.SubCategoryFragment;
import com.valratro.fivexdesigns.reflect.TypeReference;
import com.valratro.fivexdesigns.json.JsonParser;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Hosts the picture screens as fragments in R.id.fragment_container. Every screen change goes
 * through replaceFragment, so each screen becomes its own back-stack entry.
 */
public class PictureActivity extends LocalBaseActivity {

    private String tag = PictureActivity.class.getSimpleName();
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    boolean fromNotification = false;



    /**
     * Shares the image file at mediaPath or sets it as wallpaper. The value of facebook picks the
     * route. "set_wallpaper" (any case) opens an ATTACH_DATA chooser, any other non-empty value is
     * the target package of an ACTION_SEND, and null or empty lets the system resolve the send.
     * When offline, only an alert is shown; when mediaPath is not a regular file, nothing happens.
     */
    public void shareImage(Activity activity, String mediaPath, String facebook) {
        if (!AppUtils2.isNetworkAvailable(getCurrentActivity())) {
            UiUtils.showAlertDialog(getCurrentActivity(), getString(R.string.title_connection),
                    getString(R.string.msg_connection_not_available), false);
            return;
        }
        runAction(() -> {
            try {
                File content = new File(mediaPath);
                if (content.isFile()) {
                    // The mime type is the text after the last dot, so "/a/pic.jpg" gives
                    // "image/jpg". With no dot, lastIndexOf returns -1 and substring throws, which
                    // ends in the catch below and its failure toast.
                    String mineType = "image/" + mediaPath.substring(mediaPath.lastIndexOf(".")).replace(".", "");
                    ErrorLogger.logDebug(tag, "mediaPath mineType : " + mineType);
                    // The scan callback is not tied to the main thread, so the intents below are
                    // started through runOnUiThread.
                    MediaScannerConnection.scanFile(activity, new String[]{content.toString()},
                            new String[]{mineType}, (path, uri) -> {
                                Uri picUri;
                                try {
                                    if (uri == null) {
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            picUri = FileProvider.getUriForFile(getCurrentActivity(), getCurrentActivity().getPackageName() + ".provider", content);
                                        } else {
                                            picUri = Uri.fromFile(content);
                                        }
                                    } else {
                                        picUri = uri;
                                    }
                                    activity.runOnUiThread(() -> {
                                        ErrorLogger.logDebug(tag, "picUri : " + picUri);
                                        ErrorLogger.logDebug(tag, "picPath : " + path);
                                        // The extension is taken again from the path the scanner
                                        // reports, not from mediaPath.
                                        String extension = path.substring(path.lastIndexOf(".")).replace(".", "");
                                        ErrorLogger.logDebug(tag, "picUri extension : " + extension);
                                        if (facebook != null && facebook.length() != 0 && facebook.equalsIgnoreCase("set_wallpaper")) {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                                            intent.setDataAndType(picUri, "image/" + extension);
                                            intent.putExtra("mimeType", "image/" + extension);
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                            Intent chooser = Intent.createChooser(intent, "Set as:");
                                            // The chooser is started only if some activity
                                            // resolves. Otherwise the same URI is opened with
                                            // ACTION_VIEW so a viewer still appears.
                                            boolean canResolveIntent = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                                            if (canResolveIntent) {
                                                activity.startActivityForResult(chooser, RequestCodes.SHARE_IMAGE);
                                            } else {
                                                Intent intent1 = new Intent();
                                                intent1.setAction(Intent.ACTION_VIEW);
                                                intent1.setDataAndType(picUri, "image/" + extension);
                                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                intent1.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(intent1, RequestCodes.SHARE_IMAGE);
                                            }
                                        } else {
                                            try {
                                                // Any non-null target other than com.whatsapp,
                                                // including an empty string, also gets the caption
                                                // on the clipboard. A clipboard failure is logged
                                                // and the share still goes ahead.
                                                if(facebook != null && !facebook.equalsIgnoreCase("com.whatsapp")) {
                                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                    ClipData clip = ClipData.newPlainText(activity.getString(R.string.app_name), AppUtils.getShareCaption(activity));
                                                    clipboard.setPrimaryClip(clip);
                                                    UiUtils.showToast((Context) activity, activity.getString(R.string.msg_caption_copied));
                                                }
                                            } catch (Exception e) {
                                                ErrorLogger.logException(e);
                                            }

                                            if (facebook != null && facebook.length() != 0) {
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareCaption(activity));
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                shareIntent.setType("image/" + extension);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                // Limits the send to the named package. No chooser
                                                // is shown for this path.
                                                shareIntent.setPackage(facebook);
                                                activity.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                                            } else {
                                                // No package is set here, so the system decides
                                                // which app handles the send.
                                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                                                shareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getShareCaption(activity));
                                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                                                shareIntent.setType("image/" + extension);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                activity.startActivityForResult(shareIntent, RequestCodes.SHARE_IMAGE);
                                            }
                                        }

                                    });

                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                    UiUtils.showToast((Context) activity, activity.getString(R.string.msg_fail_to_load_image));
                                }

                            });
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
                UiUtils.showToast((Context) activity, activity.getString(R.string.msg_fail_to_load_image));
            }

        }, 0);

    }

    /**
     * Opens the full view of one picture, passing pictureData unchanged under "picture_data".
     */
    public void showPictureDetail(final String pictureData) {
        runAction(() -> {
            Fragment fragment = new PictureFullViewFragment();
            Bundle b = new Bundle();
            b.putString("picture_data", pictureData);
            fragment.m(b);
            replaceFragment(fragment, PictureFullViewFragment.getFragmentName());
        }, 1);

    }

    /**
     * Opens the picture list of one category under "category_id".
     */
    public void showCategory(final String catId) {
        runAction(() -> {
            Fragment fragment = new PictureListFragment();
            Bundle b = new Bundle();
            b.putString("category_id", catId);
            fragment.m(b);
            replaceFragment(fragment, PictureListFragment.getFragmentName());
        }, 1);

    }

    /**
     * Opens the subcategories of parentId under "parent_id".
     */
    public void showSubCategory(final String parentId) {
        runAction(() -> {
            Fragment fragment = new SubCategoryFragment();
            Bundle b = new Bundle();
            b.putString("parent_id", parentId);
            fragment.m(b);
            replaceFragment(fragment, SubCategoryFragment.getFragmentName());
        }, 1);
    }

    @Override
    public void onBackPressed() {
        // After a notification launch, back returns to SplashActivity and closes this activity
        // instead of unwinding fragments. CLEAR_TOP|SINGLE_TOP reuses an existing Splash instance.
        if (fromNotification) {
            Intent intent = new Intent(getCurrentActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 9824 is also the request code StartActivity checks in onActivityResult.
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
            // The first screen is also on the back stack. When g().c() is 0 after one pop, back is
            // applied again rather than leaving an empty container.
            if (g().c() == 0) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(this);
        setContentView(R.layout.activity_picture);
        attachActivity(this);
        if (k() != null) {
            k().i();
        }
        // Stays "" unless the extra is present. getString can still return null, hence the null
        // check at the notification branch.
        String pictureData = "";
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("picture_data")) {
            pictureData = getIntent().getExtras().getString("picture_data");
            ErrorLogger.logDebug(tag, "Picture Details::" + pictureData);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            ErrorLogger.logDebug(tag, "notify_open::" + notify_open);
            fromNotification = true;
            logEvent("notify_open", "Picture Details");
        }

        ErrorLogger.logDebug(tag, "is_from_notification::" + fromNotification);

        // Runs only on recreation. It acts on whatever fragment already sits in
        // R.id.fragment_container before a start screen is added below.
        if (savedInstanceState != null) {
            g().b();
            Fragment fragment = g().a(R.id.fragment_container);
            if (fragment != null) {
                FragmentTransaction transaction = g().a();
                transaction.a(fragment);
                transaction.a();
            }

        }
        // A notification launch goes straight to the full view, skipping category metadata.
        // Without the "picture_data" extra, "" is passed.
        if (fromNotification && pictureData != null) {
            Fragment fragment = new PictureFullViewFragment();
            Bundle b = new Bundle();
            b.putString("picture_data", pictureData);
            fragment.m(b);
            replaceFragment(fragment, PictureFullViewFragment.getFragmentName());
        } else {
            // The start screen comes from cached "meta_data" JSON. Missing, unparsed or an empty
            // list gives the full list, and more than one category gives the main category screen.
            // Exactly one category gives its list when is_parent_id is true, else its
            // subcategories, keyed by its category_id.
            metaDataJson = AppUtils2.getStringPref(getCurrentActivity(), "meta_data", "");
            if (metaDataJson != null && metaDataJson.length() > 0) {
                metaDataType = new TypeReference<MetaDataCategory>() {
                }.getType();
                metaDataCategory = (MetaDataCategory) new JsonParser().fromJson(metaDataJson, metaDataType);
                if (metaDataCategory == null || metaDataCategory.pictureCategoryDataArrayList == null || metaDataCategory.pictureCategoryDataArrayList.isEmpty()) {
                    replaceFragment(new PictureListFragment(), PictureListFragment.getFragmentName());
                } else if (metaDataCategory.pictureCategoryDataArrayList.size() == 1) {
                    if (metaDataCategory.pictureCategoryDataArrayList.get(0).is_parent_id) {
                        Fragment fragment = new PictureListFragment();
                        Bundle b = new Bundle();
                        b.putString("category_id", metaDataCategory.pictureCategoryDataArrayList.get(0).category_id);
                        fragment.m(b);
                        replaceFragment(fragment, PictureListFragment.getFragmentName());
                    } else {
                        Fragment fragment = new SubCategoryFragment();
                        Bundle b = new Bundle();
                        b.putString("parent_id", metaDataCategory.pictureCategoryDataArrayList.get(0).category_id);
                        fragment.m(b);
                        replaceFragment(fragment, SubCategoryFragment.getFragmentName());
                    }
                } else {
                    replaceFragment(new PictureMainCategoryFragment(), PictureMainCategoryFragment.getFragmentName());
                }
            } else {
                replaceFragment(new PictureListFragment(), PictureListFragment.getFragmentName());
            }
        }
        // Runs after the start fragment is queued, so the views are set up whichever branch ran.
        setupPictureViews();
        setScreenReady(true);
    }


    @Override
    public void onDestroy() {
        try {
            metaDataJson = null;
            metaDataType = null;
            metaDataCategory = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Each call adds a new back-stack entry named fragmentTag, so repeated navigation stacks
     * duplicates. Animations are given in the order enter, exit, pop-enter, pop-exit. A failed
     * transaction is only printed, and the current screen stays.
     */
    public void replaceFragment(final Fragment fragment, final String fragmentTag) {
        try {
            FragmentTransaction transaction = g().a();
            transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_in_left_rev, R.anim.slide_out_right_rev);
            transaction.a(R.id.fragment_container, fragment, fragmentTag);
            transaction.addToBackStack(fragmentTag);
            transaction.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
