/*
 * Gson model with fields for two answer shapes. In any one answer only the keys that shape sends
 * are filled, and the rest stay null.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of MyRequestsModel: a song request (video_name ... uploaded_video_id), or in the
 * app-version answer the status, ad type and message. Status is boxed, so compare it with equals().
 */
public class MyRequestsData {

    @SerializedName("video_name")
    @Expose
    private String videoName;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    @SerializedName("video_description")
    @Expose
    private String videoDescription;
    /**
     * Integer, so a missing key reads as null. Auto-unboxing a null status or ads into an int
     * throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("uploaded_video_id")
    @Expose
    private String uploadedVideoId;
    /**
     * Follows the same rule as status: check for null or compare with equals.
     */
    @SerializedName("ads")
    @Expose
    private Integer ads;
    @SerializedName("message")
    @Expose
    private String message;

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoDescription() {
        return videoDescription;
    }

    public Integer getStatus() {
        return status;
    }

    public String getUploadedVideoId() {
        return uploadedVideoId;
    }

    public Integer getAds() {
        return ads;
    }

    public String getMessage() {
        return message;
    }
}
