/*
 * Gson fills four strings from snake_case keys, for example video_id into videoId and owner_name
 * into ownerName. Any absent key leaves its getter returning null.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One song search hit.
 */
public class SongSearchModel {

    @SerializedName("video_id")
    @Expose
    private String videoId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("images")
    @Expose
    private String images;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getImages() {
        return images;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
