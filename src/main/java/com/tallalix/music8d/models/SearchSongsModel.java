/*
 * Hits are read from the songs key rather than data. Both fields stay null when their key is
 * absent from the answer.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the song search answer.
 */
public class SearchSongsModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("songs")
    @Expose
    private List<SongSearchModel> songs = null;

    public Boolean getSuccess() {
        return success;
    }

    public List<SongSearchModel> getSongs() {
        return songs;
    }
}
