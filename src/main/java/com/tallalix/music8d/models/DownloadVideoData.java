/*
 * Gson fills the three strings from the format, quality and url keys. Any key absent from the
 * answer leaves its getter returning null.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One downloadable format of a song.
 */
public class DownloadVideoData {

    @SerializedName("format")
    @Expose
    private String format;
    @SerializedName("quality")
    @Expose
    private String quality;
    @SerializedName("url")
    @Expose
    private String url;

    public String getFormat() {
        return format;
    }

    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }
}
