/*
 * Plain Gson target for the app-data JSON, with one public field per reply key and no logic.
 * Missing keys leave objects null and numbers zero or false, so statuscode reads 0 rather than 1
 * when it is absent, and meta_data and more_apps need null checks before use.
 */
package com.android.objects;

import java.util.ArrayList;

/**
 * The backend's app-data reply: general settings, ad settings, the top-level categories and the
 * more-apps list. {@code statuscode} 1 means success.
 */
public class ResponseApp {

    public int statuscode;
    public String developer_name;
    public String feedback_email;
    public String privacy_policy_url;
    public String share_caption;
    public String category_id;
    public int clear_data_count;
    public long last_update_data_interval;
    public boolean show_progress;
    public boolean facebook_ad;
    public boolean check_google_rewarded_video_ad;
    public int add_data;
    public long rewarded_video_ad_impressions_interval;
    public String rewarded_video_ad_unit_id;
    public int latest_version_code;
    public MetaDataCategory meta_data;
    public ArrayList<MoreAppData> more_apps;
}
