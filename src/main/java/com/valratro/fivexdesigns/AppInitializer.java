/*
 * Runs one-time, process-wide setup behind a static flag. It points ImageUrls at the base URL
 * taken from resources and gives the image loader default options that cache every image in memory
 * and on disk. It then hands the application context to the screen-state monitor and the parallax
 * controller. Every screen may call init in onCreate, but only the first call does the work.
 */
package com.valratro.fivexdesigns;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.fivexdesigns.screenstate.ParallaxController;
import com.valratro.fivexdesigns.screenstate.ScreenStateMonitor;
import com.valratro.fivexdesigns.urls.ImageUrls;
import com.hd.fivex.beauty.bikini.girls.model.wallpaper.R;

/**
 * Sets up the process-wide parts once: the backend URL, the image loader with memory and disk
 * caches, the screen-state monitor and the parallax controller.
 */
public final class AppInitializer {

    /**
     * Read and written only inside the synchronized init; it is set before the setup steps run, so
     * any later call returns at once.
     */
    private static boolean initialized = false;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The singletons keep the application context rather than the passed activity, so they do
        // not hold a screen alive after it is destroyed.
        Context appContext = context.getApplicationContext();
        ImageUrls.setBaseUrl(appContext.getString(R.string.base_url));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The loader must be initialized before any screen asks it to display images, which is why
        // DownloadActivity calls init before inflating its layout.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(appContext)
                .defaultDisplayImageOptions(options)
                .build());
        ScreenStateMonitor.getInstance().setAppContext(appContext);
        ParallaxController.getInstance().initialize(appContext);
    }
}
