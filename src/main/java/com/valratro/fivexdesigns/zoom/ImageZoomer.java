package com.valratro.fivexdesigns.zoom;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch and double-tap zoom on an ImageView.
 */
public class ImageZoomer extends PhotoViewAttacher {

    public ImageZoomer(ImageView imageView) {
        super(imageView);
    }

    /**
     * Back to the smallest scale, the whole picture fitted.
     */
    public void resetScale() {
        setScale(getMinimumScale());
    }
}
