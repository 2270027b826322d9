package com.belranex.model;

import com.google.gson.annotations.SerializedName;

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
}
