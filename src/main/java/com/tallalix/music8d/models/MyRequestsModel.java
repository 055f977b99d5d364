/*
 * success and data stay null when the answer leaves them out. Check getSuccess with
 * Boolean.TRUE.equals, and getData for null before looping.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the my-requests answer and the app-version answer; both list MyRequestsData under
 * data.
 */
public class MyRequestsModel {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("data")
    @Expose
    private List<MyRequestsData> data = null;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<MyRequestsData> getData() {
        return data;
    }
}
