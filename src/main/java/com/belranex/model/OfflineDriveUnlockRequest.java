/*
 * Models one unlock event as seven nullable fields, each with its own setter, which Gson writes
 * under snake_case keys. Equality and hashing cover every field, while the debug string is
 * narrower.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * One phone unlock recorded during a drive, sent as an element of OfflineDriveRequest's unlocks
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
     * A Boolean rather than a boolean, so the value can be true or false, or omitted from the JSON
     * when null under default Gson settings.
     */
    @SerializedName("bluetooth")
    private Boolean bluetooth;

    /**
     * The date is a plain String. No format is parsed or checked here, so whatever text the caller
     * sets is sent unchanged.
     */
    @SerializedName("unlock_date")
    private String unlockDate;

    /**
     * No unit is enforced in this class. Null is allowed and compares equal only to null.
     */
    @SerializedName("call_duration")
    private Integer callDuration;

    /**
     * Each field starts null, so with default Gson settings an unlock built without any setter
     * call serializes to an empty JSON object.
     */
    public OfflineDriveUnlockRequest() {
        this.unlockType = null;
        this.unlockLocation = null;
        this.unlockSpeed = null;
        this.appUsed = null;
        this.bluetooth = null;
        this.unlockDate = null;
        this.callDuration = null;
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

    public void setUnlockDate(String unlockDate) {
        this.unlockDate = unlockDate;
    }

    public void setCallDuration(Integer callDuration) {
        this.callDuration = callDuration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check stops a subclass instance from ever comparing equal to this type,
        // which keeps equals symmetric.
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
        // Two unlocks that are not equal can print identical strings, for example two that differ
        // only in callDuration.
        sb.append("class OfflineDriveUnlockRequest {\n");
        sb.append("    unlockType: ").append(toIndentedString(this.unlockType)).append("\n");
        sb.append("    unlockLocation: ").append(toIndentedString(this.unlockLocation)).append("\n");
        sb.append("    unlockSpeed: ").append(toIndentedString(this.unlockSpeed)).append("\n");
        sb.append("    appUsed: ").append(toIndentedString(this.appUsed)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null becomes the text null, and each newline in a value is followed by four spaces so nested
     * lines keep the block's indentation.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
