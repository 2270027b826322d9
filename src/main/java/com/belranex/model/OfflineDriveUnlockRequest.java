package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * One phone unlock recorded during a drive, sent as an element of DriveUpdateRequest2's unlocks
 * list.
 */
public class OfflineDriveUnlockRequest {
    @SerializedName("unlock_type")
    private Integer unlockType;

    @SerializedName("unlock_location")
    private String unlockLocation;

    @SerializedName("unlock_speed")
    private Integer unlockSpeed;

    @SerializedName("app_used")
    private String appUsed;

    /**
     * Boolean rather than boolean, so null stays distinct from false and is left out of default
     * Gson output.
     */
    @SerializedName("bluetooth")
    private Boolean bluetooth;

    @SerializedName("unlock_date")
    private String unlockDate;

    @SerializedName("call_duration")
    private Integer callDuration;

    public OfflineDriveUnlockRequest() {
        this.unlockType = null;
        this.unlockLocation = null;
        this.unlockSpeed = null;
        this.appUsed = null;
        this.bluetooth = null;
        this.unlockDate = null;
        this.callDuration = null;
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

    public void setUnlockDate(String unlockDate2) {
        this.unlockDate = unlockDate2;
    }

    public void setCallDuration(Integer callDuration2) {
        this.callDuration = callDuration2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OfflineDriveUnlockRequest offlineDriveUnlockRequest = (OfflineDriveUnlockRequest) o;
        // Every field is compared, so two unlocks that differ only in Bluetooth state, date or
        // call duration both stay in a Set.
        if (!ObjectUtils.equals(this.unlockType, offlineDriveUnlockRequest.unlockType) || !ObjectUtils.equals(this.unlockLocation, offlineDriveUnlockRequest.unlockLocation) || !ObjectUtils.equals(this.unlockSpeed, offlineDriveUnlockRequest.unlockSpeed) || !ObjectUtils.equals(this.appUsed, offlineDriveUnlockRequest.appUsed)
                || !ObjectUtils.equals(this.bluetooth, offlineDriveUnlockRequest.bluetooth) || !ObjectUtils.equals(this.unlockDate, offlineDriveUnlockRequest.unlockDate) || !ObjectUtils.equals(this.callDuration, offlineDriveUnlockRequest.callDuration)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return ObjectUtils.hashCodeMulti(this.unlockType, this.unlockLocation, this.unlockSpeed, this.appUsed, this.bluetooth, this.unlockDate, this.callDuration);
    }

    @Override
    public String toString() {
        // Omits Bluetooth, date and call duration.
        StringBuilder sb = new StringBuilder();
        sb.append("class OfflineDriveUnlockRequest {\n");
        sb.append("    unlockType: ").append(toIndentedString(this.unlockType)).append("\n");
        sb.append("    unlockLocation: ").append(toIndentedString(this.unlockLocation)).append("\n");
        sb.append("    unlockSpeed: ").append(toIndentedString(this.unlockSpeed)).append("\n");
        sb.append("    appUsed: ").append(toIndentedString(this.appUsed)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null prints as "null", and continuation lines are indented four spaces.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
