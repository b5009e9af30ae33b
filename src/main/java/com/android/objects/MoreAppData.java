/*
 * Plain Gson-mapped record; both fields stay null when the JSON omits them.
 */
package com.android.objects;

/**
 * One entry of the home screen's more-apps row: the app's package and its icon URL.
 */
public class MoreAppData {

    public String package_name;
    public String app_icon_url;
}
