/*
 * Sends the user, drive, location and current speed for a speed-limit lookup, which Gson writes
 * under snake_case keys. All four fields are nullable and settable, and all four drive equality,
 * hashing and the debug string.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class SpeedLimitRequest {
    @SerializedName("user_id")
    private Integer userId;

    /**
     * This is a Long, so setDriveId(7) does not compile and needs 7L, while userId takes an int
     * literal directly.
     */
    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("location")
    private String location;

    /**
     * An Integer, so a fractional speed reading must be rounded or truncated by the caller before
     * setSpeed.
     */
    @SerializedName("speed")
    private Integer speed;

    /**
     * All four fields start null. With default Gson settings, any field left unset is not sent.
     */
    public SpeedLimitRequest() {
        this.userId = null;
        this.driveId = null;
        this.location = null;
        this.speed = null;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpeedLimitRequest speedLimitRequest = (SpeedLimitRequest) o;
        // Compares every field with nulls handled. Two requests that differ only in speed, for
        // example 55 and 56, are unequal.
        if (!ObjectUtils.equals(this.userId, speedLimitRequest.userId) || !ObjectUtils.equals(this.driveId, speedLimitRequest.driveId) || !ObjectUtils.equals(this.location, speedLimitRequest.location) || !ObjectUtils.equals(this.speed, speedLimitRequest.speed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(this.userId, this.driveId, this.location, this.speed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SpeedLimitRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
        sb.append("    location: ").append(toIndentedString(this.location)).append("\n");
        sb.append("    speed: ").append(toIndentedString(this.speed)).append("\n");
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
