/*
 * Process-wide singleton over its own SharedPreferences file. It holds no state of its own, so
 * each call reads or writes storage through the given Context.
 */
package com.tallalix.music8d.utils;

import android.content.Context;

/**
 * Keeps the ad type the server hands out: 0 (the default) selects Google ads, others Facebook.
 */
public class SharePreferences {

    private static final String PREF_NAME = "music8d_prefs";
    private static final String KEY_AD_TYPE = "ad_type";
    private static final SharePreferences instance = new SharePreferences();

    public static SharePreferences getInstance() {
        return instance;
    }

    public Integer getAdType(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_AD_TYPE, 0);
    }

    public void setAdType(Context context, Integer adType) {
        // apply() saves asynchronously, yet a getAdType right after already sees the new value.
        // Passing null throws NullPointerException on unboxing.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_AD_TYPE, adType).apply();
    }
}
