/*
 * Screen that shows the list fragment first and, on request, a details fragment for one file,
 * using LocalBaseActivity's fragment and ad helpers. onCreate runs process setup, attaches itself,
 * adds the list and readies ads. openPicture then swaps in a details fragment that reads its path
 * under the "image_path" key.
 */
package com.valratro.fivexdesigns;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valratro.fivexdesigns.details.DownloadDetailsFragment;
import com.valratro.fivexdesigns.details.DownloadListFragment;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

/**
 * Hosts the downloaded pictures: the list first, then the details of a tapped file.
 */
public class DownloadActivity extends LocalBaseActivity {

    /**
     * Opens the details of the file at path under "image_path".
     */
    public void openPicture(final String path) {
        // Ad type 1 lets runAction show a ready interstitial first, so the details may open only
        // after that ad is closed.
        runAction(() -> {
            Fragment fragment = new DownloadDetailsFragment();
            Bundle b = new Bundle();
            b.putString("image_path", path);
            fragment.setArguments(b);
            replaceFragment(fragment, DownloadDetailsFragment.getFragmentName());
        }, 1);
    }

    @Override
    public void onBackPressed() {
        // The first call pops the top fragment; the second call runs only when nothing is left and
        // finishes the activity, instead of showing an empty container.
        super.onBackPressed();
        // The list is on the back stack too, so popping it leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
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
        // Skipped on recreation because the fragment manager restores the back stack itself;
        // adding the list again would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(new DownloadListFragment(), DownloadListFragment.getFragmentTag());
        }
        setupAds();
        // Marked ready last, so runAction shows no interstitial while onCreate is still running.
        setScreenReady(true);
    }
}
