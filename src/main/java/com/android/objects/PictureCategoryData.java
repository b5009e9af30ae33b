/*
 * Plain record that Gson fills from category JSON; category_id is the value a tap passes on to
 * open the next screen.
 */
package com.android.objects;

/**
 * A picture category. When {@code is_parent_id} is true a tap opens its picture list, otherwise
 * its sub-categories.
 */
public class PictureCategoryData {

    public String category_id;
    public String category_name;
    public String category_image_url;
    public boolean is_parent_id;
}
