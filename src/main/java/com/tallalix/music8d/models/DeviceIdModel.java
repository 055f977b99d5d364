/*
 * getPro returns null when the answer lacks pro, so test it with Boolean.TRUE.equals.
 */
package com.tallalix.music8d.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the upload-device-id answer; pro tells whether this device gets the pro entry.
 */
public class DeviceIdModel {

    @SerializedName("pro")
    @Expose
    private Boolean pro;

    public Boolean getPro() {
        return pro;
    }
}
