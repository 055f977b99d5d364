/*
 * Hits are read from the channels key rather than data. Both fields stay null when their key is
 * missing, so check them before unboxing or looping.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the channel search answer.
 */
public class SearchChannelsModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("channels")
    @Expose
    private List<ChannelSearchModel> channels = null;

    public Boolean getSuccess() {
        return success;
    }

    public List<ChannelSearchModel> getChannels() {
        return channels;
    }
}
