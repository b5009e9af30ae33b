/*
 * Hosts the picture screens in R.id.fragment_container and picks which one comes up first.
 * onCreate reads the launch intent. A notify_open extra marks a notification launch, which opens
 * the full picture view with the picture_data extra. Otherwise the saved meta_data JSON is parsed
 * with Gson into a MetaDataCategory, and its category list decides between the list, sub-category
 * and main-category screens. The three show methods move to another screen, each wrapping its id
 * in a Bundle under the key the target fragment gets. fromNotification is set only in onCreate and
 * later changes what back does.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.objects.MetaDataCategory;
import com.valratro.fivexdesigns.util.ErrorLogger;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.picture.PictureFullViewFragment;
import com.valratro.fivexdesigns.picture.PictureListFragment;
import com.valratro.fivexdesigns.picture.PictureMainCategoryFragment;
import com.valratro.fivexdesigns.picture.SubCategoryFragment;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

import java.lang.reflect.Type;

public class PictureActivity extends LocalBaseActivity {

    /**
     * Log tag built from the class's simple name.
     */
    private String tag = PictureActivity.class.getSimpleName();
    private String metaDataJson;
    private Type metaDataType;
    private MetaDataCategory metaDataCategory;
    /**
     * Set in onCreate when the intent carries notify_open. onBackPressed reads it to go to
     * SplashActivity instead of popping screens.
     */
    boolean fromNotification = false;



    /**
     * Opens the full view for one picture, passing pictureData unchanged under picture_data. All
     * three show methods run through runAction with the same argument 1.
     */
    public void showPictureDetail(final String pictureData) {
        runAction(() -> {
            Fragment fragment = new PictureFullViewFragment();
            Bundle b = new Bundle();
            b.putString("picture_data", pictureData);
            fragment.setArguments(b);
            replaceFragment(fragment, PictureFullViewFragment.getFragmentName());
        }, 1);

    }

    /**
     * Same pattern as showPictureDetail, but for one category's picture list, keyed by
     * category_id.
     */
    public void showCategory(final String catId) {
        runAction(() -> {
            Fragment fragment = new PictureListFragment();
            Bundle b = new Bundle();
            b.putString("category_id", catId);
            fragment.setArguments(b);
            replaceFragment(fragment, PictureListFragment.getFragmentName());
        }, 1);

    }

    /**
     * Same pattern again, for the sub-categories under parentId, keyed by parent_id.
     */
    public void showSubCategory(final String parentId) {
        runAction(() -> {
            Fragment fragment = new SubCategoryFragment();
            Bundle b = new Bundle();
            b.putString("parent_id", parentId);
            fragment.setArguments(b);
            replaceFragment(fragment, SubCategoryFragment.getFragmentName());
        }, 1);
    }

    @Override
    public void onBackPressed() {
        // For a notification launch, back starts SplashActivity with CLEAR_TOP and SINGLE_TOP and
        // finishes this activity, instead of walking the fragment back stack.
        if (fromNotification) {
            Intent intent = new Intent(getCurrentActivity(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 9824 is the same request code StartActivity uses when it starts SplashActivity.
            startActivityForResult(intent, 9824);
            finish();
        } else {
            super.onBackPressed();
            // The first screen is also on the back stack. When getBackStackEntryCount() is 0 after one pop, back is
            // applied again rather than leaving an empty container.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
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
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        String pictureData = "";
        // Each extras check repeats the null guards, because getExtras() returns null when the
        // intent has no extras.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("picture_data")) {
            pictureData = getIntent().getExtras().getString("picture_data");
            ErrorLogger.logDebug(tag, "Picture Details::" + pictureData);
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_open")) {
            String notify_open = getIntent().getExtras().getString("notify_open");
            ErrorLogger.logDebug(tag, "notify_open::" + notify_open);
            // Only the presence of the key matters here; its value is just logged.
            fromNotification = true;
            trackEvent("notify_open", "Picture Details");
        }

        ErrorLogger.logDebug(tag, "is_from_notification::" + fromNotification);

        // Runs only on recreation. A screen restored into R.id.fragment_container keeps its place
        // and the back stack, so no start screen is added below.
        boolean restored = false;
        if (savedInstanceState != null) {
            // Runs queued transactions first, so findFragmentById can see a fragment the manager
            // has restored.
            getSupportFragmentManager().executePendingTransactions();
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            restored = fragment != null;

        }
        if (restored) {
            // The fragment manager has already brought the user's screens back.
        } else if (fromNotification && pictureData != null) {
            Fragment fragment = new PictureFullViewFragment();
            Bundle b = new Bundle();
            b.putString("picture_data", pictureData);
            fragment.setArguments(b);
            replaceFragment(fragment, PictureFullViewFragment.getFragmentName());
        } else {
            // The empty default stands for no saved metadata, which falls through to the plain
            // list in the last else.
            metaDataJson = AppUtils2.getPrefString(getCurrentActivity(), "meta_data", "");
            if (metaDataJson != null && metaDataJson.length() > 0) {
                // The anonymous TypeToken subclass captures MetaDataCategory as the target type
                // for Gson.
                metaDataType = new TypeToken<MetaDataCategory>() {
                }.getType();
                metaDataCategory = new Gson().fromJson(metaDataJson, metaDataType);
                // A null result, a missing list or an empty list all fall back to
                // PictureListFragment with no arguments.
                if (metaDataCategory == null || metaDataCategory.pictureCategoryDataArrayList == null || metaDataCategory.pictureCategoryDataArrayList.isEmpty()) {
                    replaceFragment(new PictureListFragment(), PictureListFragment.getFragmentName());
                } else if (metaDataCategory.pictureCategoryDataArrayList.size() == 1) {
                    if (metaDataCategory.pictureCategoryDataArrayList.get(0).is_parent_id) {
                        Fragment fragment = new PictureListFragment();
                        Bundle b = new Bundle();
                        b.putString("category_id", metaDataCategory.pictureCategoryDataArrayList.get(0).category_id);
                        fragment.setArguments(b);
                        replaceFragment(fragment, PictureListFragment.getFragmentName());
                    } else {
                        Fragment fragment = new SubCategoryFragment();
                        Bundle b = new Bundle();
                        b.putString("parent_id", metaDataCategory.pictureCategoryDataArrayList.get(0).category_id);
                        fragment.setArguments(b);
                        replaceFragment(fragment, SubCategoryFragment.getFragmentName());
                    }
                } else {
                    // Two or more categories show PictureMainCategoryFragment.
                    replaceFragment(new PictureMainCategoryFragment(), PictureMainCategoryFragment.getFragmentName());
                }
            } else {
                replaceFragment(new PictureListFragment(), PictureListFragment.getFragmentName());
            }
        }
        // Runs on every path, restored or new, after the first screen has been chosen.
        setupAds();
        setScreenReady(true);
    }


    @Override
    public void onDestroy() {
        try {
            // Drops the parsed metadata references when the activity is destroyed.
            metaDataJson = null;
            metaDataType = null;
            metaDataCategory = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

}
