/*
 * Holds the user, drive and stop location for a drive-stop request, which Gson serializes under
 * snake_case keys. All three fields have setters, and all three take part in equals, hashCode and
 * toString.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class NewDriveStopRequest {
    @SerializedName("user_id")
    private Integer userId;

    /**
     * This is a Long while userId is an Integer, so setDriveId(5) does not compile; the literal
     * must be written 5L.
     */
    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("stop_location")
    private String stopLocation;

    public NewDriveStopRequest() {
        this.userId = null;
        this.driveId = null;
        this.stopLocation = null;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public void setStopLocation(String stopLocation) {
        this.stopLocation = stopLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewDriveStopRequest newDriveStopRequest = (NewDriveStopRequest) o;
        // Compares all three fields with nulls handled. A request with a null stop location equals
        // another only if that one's stop location is also null.
        if (!ObjectUtils.equals(this.userId, newDriveStopRequest.userId) || !ObjectUtils.equals(this.driveId, newDriveStopRequest.driveId) || !ObjectUtils.equals(this.stopLocation, newDriveStopRequest.stopLocation)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(this.userId, this.driveId, this.stopLocation);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewDriveStopRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
        sb.append("    stopLocation: ").append(toIndentedString(this.stopLocation)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Turns null into the text null and follows each embedded newline with four spaces, so nested
     * values stay indented inside the printed block.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
