/*
 * Gson fills these through their @SerializedName keys. Fields missing from the JSON stay null, so
 * check getSuccess and getData before unboxing or iterating.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the channels answer.
 */
public class AlbumsModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<AlbumsDatum> data = null;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<AlbumsDatum> getData() {
        return data;
    }
}
