/*
 * Plain holder that Gson fills from JSON; the list stays null when the reply lacks its key.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * A list of categories: the app data's {@code meta_data} (top-level categories) and the reply of
 * the backend's "sub_categories" request.
 */
public class MetaDataCategory {

    public ArrayList<PictureCategoryData> pictureCategoryDataArrayList;
}
