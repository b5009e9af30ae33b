package com.valratro.fivexdesigns.imagelistener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's name for the image loader's callbacks.
 */
public interface ImageLoadListener extends ImageLoadingListener {
}
