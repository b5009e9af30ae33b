package com.valratro.fivexdesigns.imageloader;

/**
 * The app's one image loader: the library's loader with its own singleton and a reset that stops
 * the loads still pending after the caches were cleared.
 */
public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static volatile ImageLoader instance;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void reset() {
        stop();
    }
}
