package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Request body for one phone unlock during a server drive; the same body updates a pending unlock.
 */
public class DriveUnlockRequest {
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("unlock_type")
    private Integer unlockType;

    @SerializedName("unlock_location")
    private String unlockLocation;

    @SerializedName("unlock_speed")
    private Integer unlockSpeed;

    @SerializedName("app_used")
    private String appUsed;

    @SerializedName("bluetooth")
    private Boolean bluetooth;

    public void setUserId(Integer userId2) {
        this.userId = userId2;
    }

    public void setDriveId(Long driveId2) {
        this.driveId = driveId2;
    }

    public void setUnlockType(Integer unlockType2) {
        this.unlockType = unlockType2;
    }

    public void setUnlockLocation(String unlockLocation2) {
        this.unlockLocation = unlockLocation2;
    }

    public void setUnlockSpeed(Integer unlockSpeed2) {
        this.unlockSpeed = unlockSpeed2;
    }

    public void setAppUsed(String appUsed2) {
        this.appUsed = appUsed2;
    }

    public void setBluetooth(Boolean bluetooth2) {
        this.bluetooth = bluetooth2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveUnlockRequest driveUnlockRequest = (DriveUnlockRequest) o;
        if (!ObjectUtils.equals(this.userId, driveUnlockRequest.userId) || !ObjectUtils.equals(this.driveId, driveUnlockRequest.driveId) || !ObjectUtils.equals(this.unlockType, driveUnlockRequest.unlockType) || !ObjectUtils.equals(this.unlockLocation, driveUnlockRequest.unlockLocation) || !ObjectUtils.equals(this.unlockSpeed, driveUnlockRequest.unlockSpeed) || !ObjectUtils.equals(this.appUsed, driveUnlockRequest.appUsed) || !ObjectUtils.equals(this.bluetooth, driveUnlockRequest.bluetooth)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(userId, driveId, unlockType, unlockLocation, unlockSpeed, appUsed, bluetooth);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveUnlockRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
        sb.append("    unlockType: ").append(toIndentedString(this.unlockType)).append("\n");
        sb.append("    unlockLocation: ").append(toIndentedString(this.unlockLocation)).append("\n");
        sb.append("    unlockSpeed: ").append(toIndentedString(this.unlockSpeed)).append("\n");
        sb.append("    appUsed: ").append(toIndentedString(this.appUsed)).append("\n");
        sb.append("    bluetooth: ").append(toIndentedString(this.bluetooth)).append("\n");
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
