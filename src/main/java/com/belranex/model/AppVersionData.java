package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppVersionData appVersionData = (AppVersionData) o;
        if (!ObjectUtils.equals(this.appUpdate, appVersionData.appUpdate) || !ObjectUtils.equals(this.latestAndroid, appVersionData.latestAndroid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(appUpdate, latestAndroid);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AppVersionData {\n");
        sb.append("    appUpdate: ").append(toIndentedString(this.appUpdate)).append("\n");
        sb.append("    latestAndroid: ").append(toIndentedString(this.latestAndroid)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
