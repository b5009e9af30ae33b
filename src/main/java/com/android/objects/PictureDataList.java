/*
 * Plain Gson holder for one page reply; pictureData may be null when the key is absent.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * One page of pictures from the backend's "pictures" request; {@code statuscode} 1 means success.
 */
public class PictureDataList {

    public int statuscode;
    public ArrayList<PictureData> pictureData;
}
