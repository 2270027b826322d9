package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One drive activity entry: speed and lock values of a drive, or a checked device state posted by PermissionReporter.
 */
public class DriveActivityRequest {
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("lat_lon")
    private String latLon;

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

    @SerializedName("type")
    private Integer type;

    @SerializedName("voice_to_text")
    private Integer voiceToText;

    @SerializedName("extra_details")
    private String extraDetails;

    public void setUserId(Integer userId2) {
        this.userId = userId2;
    }

    public void setDriveId(Long driveId2) {
        this.driveId = driveId2;
    }

    public void setLatLon(String latLon2) {
        this.latLon = latLon2;
    }

    public void setSpeedValues(String speedValues2) {
        this.speedValues = speedValues2;
    }

    public void setLockValues(String lockValues2) {
        this.lockValues = lockValues2;
    }

    public void setStatusCode(Integer statusCode2) {
        this.statusCode = statusCode2;
    }

    public void setVoiceToTextFeature(Integer voiceToTextFeature2) {
        this.voiceToTextFeature = voiceToTextFeature2;
    }

    public void setActivityLocation(String activityLocation2) {
        this.activityLocation = activityLocation2;
    }

    public void setAppType(String appType2) {
        this.appType = appType2;
    }

    public void setLockType(String lockType2) {
        this.lockType = lockType2;
    }

    public void setType(Integer type2) {
        this.type = type2;
    }

    public void setVoiceToText(Integer voiceToText2) {
        this.voiceToText = voiceToText2;
    }

    public void setExtraDetails(String extraDetails2) {
        this.extraDetails = extraDetails2;
    }
}
