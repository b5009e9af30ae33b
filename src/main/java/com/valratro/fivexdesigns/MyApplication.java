/*
 * Application object that holds one shared picture list and copies it on every get and set, so
 * callers never hold the stored list itself.
 */
package com.valratro.fivexdesigns;

import android.app.Application;

import com.android.objects.PictureData;
import com.valratro.fivexdesigns.util.AppUtils2;

import java.util.ArrayList;

/**
 * Keeps the picture list across screens and makes the picture folder once storage is granted.
 */
public class MyApplication extends Application {

    private ArrayList<PictureData> pictures = new ArrayList<>();

    public ArrayList<PictureData> getPictures() {
        return new ArrayList<>(pictures);
    }

    public void setPictures(ArrayList<PictureData> pictures) {
        // Copying a null argument throws NullPointerException, so callers must pass a list, even
        // an empty one.
        this.pictures = new ArrayList<>(pictures);
    }

    public void onStoragePermissionGranted() {
        // The returned path is ignored; the call is made only for its side effect.
        AppUtils2.getStoragePath(this, true);
    }
}
