/*
 * Builds backend URLs by appending a path to the static baseUrl, and builds the loopj
 * RequestParams sent with them. setBaseUrl has to run before any URL getter is used. Every getter
 * concatenates at call time, so a later setBaseUrl changes all URLs built after it.
 */
package com.valratro.fivexdesigns.urls;

import android.content.Context;

import com.android.objects.PictureData;
import com.loopj.android.http.RequestParams;
import com.valratro.fivexdesigns.util.AppUtils2;
import com.valratro.fivexdesigns.util.RequestCodes;

/**
 * The backend's URLs, all built from one base URL (set by AppInitializer from R.string.base_url),
 * and the parameters of its requests.
 */
public class ImageUrls {

    /**
     * Paths such as "pictures" are appended with no separator added, so the base must end with
     * one.
     */
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getAppDataUrl() {
        return baseUrl + "app_data";
    }

    /**
     * package_name, version_code, fcm_token and user_id of the app-data request.
     */
    public static RequestParams buildRequestParams(Context ctx) {
        RequestParams params = new RequestParams();
        params.put("package_name", ctx.getPackageName());
        // Sent as a decimal string; it is 0 when the package info could not be read.
        params.put("version_code", String.valueOf(AppUtils2.getVersionCode(ctx)));
        params.put("fcm_token", AppUtils2.getPrefString(ctx, RequestCodes.KEY_FCM_TOKEN, ""));
        // getUserId creates and stores a random id on its first call, so building these params can
        // write a preference.
        params.put("user_id", AppUtils2.getUserId(ctx));
        return params;
    }

    public static String getPictureListUrl() {
        return baseUrl + "pictures";
    }

    public static RequestParams getPictureListParams(Context ctx, String categoryId, String start, String limit) {
        RequestParams params = new RequestParams();
        params.put("category_id", categoryId);
        // start and limit are passed on exactly as given, as the paging window of the list
        // request.
        params.put("start", start);
        params.put("limit", limit);
        return params;
    }

    public static String getSubCategoryUrl() {
        return baseUrl + "sub_categories";
    }

    public static RequestParams getSubCategoryParams(Context ctx, String parentId) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parentId);
        return params;
    }

    public static String getImageUrl(PictureData photo) {
        // The thumbnail, display and download URLs all use the same image name under different
        // paths.
        return baseUrl + "images/thumb/" + photo.image;
    }

    public static String getDisplayUrl(PictureData photo) {
        return baseUrl + "images/display/" + photo.image;
    }

    public static String getDownloadUrl(PictureData photo) {
        return baseUrl + "images/" + photo.image;
    }
}
