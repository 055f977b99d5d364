/*
 * Gson-mapped record of one channel owner: its name, channel, image and video count, each read
 * from the JSON key given in @SerializedName. The getters and setters only read and write the
 * fields.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumsDatum {

    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    @SerializedName("owner_channel")
    @Expose
    private String ownerChannel;
    @SerializedName("owner_image")
    @Expose
    private String ownerImage;
    /**
     * Primitive int, so when the videos_count key is missing Gson leaves the field at 0 rather
     * than null.
     */
    @SerializedName("videos_count")
    @Expose
    private int videosCount;

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerChannel() {
        return ownerChannel;
    }

    public void setOwnerChannel(String ownerChannel) {
        this.ownerChannel = ownerChannel;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public void setOwnerImage(String ownerImage) {
        this.ownerImage = ownerImage;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(int videosCount) {
        this.videosCount = videosCount;
    }

}
