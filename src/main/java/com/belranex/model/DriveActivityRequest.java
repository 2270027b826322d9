package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveActivityRequest driveActivityRequest = (DriveActivityRequest) o;
        if (!ObjectUtils.equals(this.userId, driveActivityRequest.userId) || !ObjectUtils.equals(this.driveId, driveActivityRequest.driveId) || !ObjectUtils.equals(this.latLon, driveActivityRequest.latLon) || !ObjectUtils.equals(this.speedValues, driveActivityRequest.speedValues) || !ObjectUtils.equals(this.lockValues, driveActivityRequest.lockValues) || !ObjectUtils.equals(this.statusCode, driveActivityRequest.statusCode) || !ObjectUtils.equals(this.voiceToTextFeature, driveActivityRequest.voiceToTextFeature) || !ObjectUtils.equals(this.activityLocation, driveActivityRequest.activityLocation) || !ObjectUtils.equals(this.appType, driveActivityRequest.appType) || !ObjectUtils.equals(this.lockType, driveActivityRequest.lockType) || !ObjectUtils.equals(this.type, driveActivityRequest.type) || !ObjectUtils.equals(this.voiceToText, driveActivityRequest.voiceToText) || !ObjectUtils.equals(this.extraDetails, driveActivityRequest.extraDetails)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(userId, driveId, latLon, speedValues, lockValues, statusCode, voiceToTextFeature, activityLocation, appType, lockType, type, voiceToText, extraDetails);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveActivityRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
        sb.append("    latLon: ").append(toIndentedString(this.latLon)).append("\n");
        sb.append("    speedValues: ").append(toIndentedString(this.speedValues)).append("\n");
        sb.append("    lockValues: ").append(toIndentedString(this.lockValues)).append("\n");
        sb.append("    statusCode: ").append(toIndentedString(this.statusCode)).append("\n");
        sb.append("    voiceToTextFeature: ").append(toIndentedString(this.voiceToTextFeature)).append("\n");
        sb.append("    activityLocation: ").append(toIndentedString(this.activityLocation)).append("\n");
        sb.append("    appType: ").append(toIndentedString(this.appType)).append("\n");
        sb.append("    lockType: ").append(toIndentedString(this.lockType)).append("\n");
        sb.append("    type: ").append(toIndentedString(this.type)).append("\n");
        sb.append("    voiceToText: ").append(toIndentedString(this.voiceToText)).append("\n");
        sb.append("    extraDetails: ").append(toIndentedString(this.extraDetails)).append("\n");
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
