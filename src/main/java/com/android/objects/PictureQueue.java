/*
 * Plain pairing of a picture with a share-type number; it holds no logic.
 */
package com.android.objects;

/**
 * A picture waiting to be saved, with what to do once it is saved ({@code share_type}, 0 for a
 * plain download).
 */
public class PictureQueue {

    public PictureData photo;
    public int share_type;
}
