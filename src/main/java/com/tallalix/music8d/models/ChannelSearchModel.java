/*
 * Gson-mapped record of one channel result, using the same JSON keys as AlbumsDatum. The getters
 * and setters only read and write the fields.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelSearchModel {

    @SerializedName("owner_channel")
    @Expose
    private String ownerChannel;
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("owner_image")
    @Expose
    private String ownerImage;
    /**
     * Boxed Integer, so getVideosCount returns null when videos_count is absent, and unboxing that
     * into an int throws NullPointerException.
     */
    @SerializedName("videos_count")
    @Expose
    private Integer videosCount;

    public String getOwnerChannel() {
        return ownerChannel;
    }

    public void setOwnerChannel(String ownerChannel) {
        this.ownerChannel = ownerChannel;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public Integer getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(Integer videosCount) {
        this.videosCount = videosCount;
    }

}
