/*
 * Write-only body built through setters and serialized by Gson. The same object serves both a new
 * unlock and an update, and any field left unset stays null and is left out under default Gson
 * settings.
 */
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

    /**
     * Same JSON key as DriveUnlock's unlock_speed, so a speed read from a created unlock can be
     * set here as an Integer unchanged.
     */
    @SerializedName("unlock_speed")
    private Integer unlockSpeed;

    @SerializedName("app_used")
    private String appUsed;

    /**
     * Boolean rather than boolean, so a null leaves the bluetooth key out instead of sending
     * false.
     */
    @SerializedName("bluetooth")
    private Boolean bluetooth;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public void setUnlockType(Integer unlockType) {
        this.unlockType = unlockType;
    }

    public void setUnlockLocation(String unlockLocation) {
        this.unlockLocation = unlockLocation;
    }

    public void setUnlockSpeed(Integer unlockSpeed) {
        this.unlockSpeed = unlockSpeed;
    }

    public void setAppUsed(String appUsed) {
        this.appUsed = appUsed;
    }

    public void setBluetooth(Boolean bluetooth) {
        this.bluetooth = bluetooth;
    }
}
