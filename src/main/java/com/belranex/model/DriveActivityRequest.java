/*
 * Write-only request body: callers fill it through setters, and Gson turns it into JSON by reading
 * the fields directly, so there are no getters. Every field is a boxed type, so a field left unset
 * stays null. Under Gson's default settings a null field is left out of the JSON instead of being
 * sent as 0 or empty.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One drive activity entry: speed and lock values of a drive, or a checked device state posted by PermissionReporter.
 */
public class DriveActivityRequest {
    @SerializedName("user_id")
    private Integer userId;

    /**
     * Long, like Drive.getDriveId, so the id a created drive returned can be passed on unchanged.
     */
    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("lat_lon")
    private String latLon;

    /**
     * Speeds and lock states each travel as a single string, in a format set by the caller and not
     * checked here.
     */
    @SerializedName("speed_values")
    private String speedValues;

    @SerializedName("lock_values")
    private String lockValues;

    @SerializedName("status_code")
    private Integer statusCode;

    @SerializedName("voice_to_text_feature")
    private Integer voiceToTextFeature;

    @SerializedName("activity_location")
    private String activityLocation;

    @SerializedName("app_type")
    private String appType;

    @SerializedName("lock_type")
    private String lockType;

    /**
     * No range is checked here; any number, or null, goes out as given.
     */
    @SerializedName("type")
    private Integer type;

    @SerializedName("voice_to_text")
    private Integer voiceToText;

    @SerializedName("extra_details")
    private String extraDetails;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public void setLatLon(String latLon) {
        this.latLon = latLon;
    }

    public void setSpeedValues(String speedValues) {
        this.speedValues = speedValues;
    }

    public void setLockValues(String lockValues) {
        this.lockValues = lockValues;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setVoiceToTextFeature(Integer voiceToTextFeature) {
        this.voiceToTextFeature = voiceToTextFeature;
    }

    public void setActivityLocation(String activityLocation) {
        this.activityLocation = activityLocation;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVoiceToText(Integer voiceToText) {
        this.voiceToText = voiceToText;
    }

    public void setExtraDetails(String extraDetails) {
        this.extraDetails = extraDetails;
    }
}
