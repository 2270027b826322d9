/*
 * Both values stay strings exactly as sent, or null when a field is missing. Nothing here parses
 * or compares them.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The latest Android version the server knows and whether updating to it is forced ("1") or not ("0").
 */
public class AppVersionData {
    @SerializedName("app_update")
    private String appUpdate;

    @SerializedName("latest_android")
    private String latestAndroid;

    public String getAppUpdate() {
        return this.appUpdate;
    }

    public String getLatestAndroid() {
        return this.latestAndroid;
    }
}
