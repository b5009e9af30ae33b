/*
 * Plain data record with no logic; Gson leaves a field null when its key is missing.
 */
package com.android.objects;

/**
 * One picture as the backend sends it (Gson names = field names). {@code image} is the file name
 * under the backend's images/ folder.
 */
public class PictureData {

    public String id;
    public String name;
    public String source_url;
    public String image;
}
