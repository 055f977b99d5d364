/*
 * Gson fills the three fields from success, message and data. getData returns null, not an empty
 * list, when data is missing, and getSuccess may be null too.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a server answer holding a list of songs under data.
 */
public class SongsModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<SongsDatum> data = null;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<SongsDatum> getData() {
        return data;
    }
}
