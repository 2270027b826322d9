/*
 * Carries the fields of a drive-start request, which Gson maps to snake_case JSON keys through
 * @SerializedName, with value equality and a multi-line debug string. Only the user id, start
 * location and end-of-drive value have setters. The other five counters stay null on an instance
 * built in code and get values only when Gson fills the object from JSON.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class NewDriveRequest {
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("start_drive_location")
    private String startDriveLocation;

    @SerializedName("no_of_unlock")
    private Integer noOfUnlock;

    @SerializedName("hwy_min")
    private Integer hwyMin;

    @SerializedName("hwy_miles")
    private Integer hwyMiles;

    @SerializedName("total_drive_time")
    private Integer totalDriveTime;

    @SerializedName("total_drive_miles")
    private Integer totalDriveMiles;

    @SerializedName("end_of_drive")
    private Integer endOfDrive;

    /**
     * Every field starts null. Under Gson's default settings null fields are left out of the JSON,
     * so an unset counter is never sent as zero.
     */
    public NewDriveRequest() {
        this.userId = null;
        this.startDriveLocation = null;
        this.noOfUnlock = null;
        this.hwyMin = null;
        this.hwyMiles = null;
        this.totalDriveTime = null;
        this.totalDriveMiles = null;
        this.endOfDrive = null;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setStartDriveLocation(String startDriveLocation) {
        this.startDriveLocation = startDriveLocation;
    }

    /**
     * Takes an Integer, not a boolean, so end_of_drive carries whatever number is passed. Null
     * leaves the key unsent under default Gson settings.
     */
    public void setEndOfDrive(Integer endOfDrive) {
        this.endOfDrive = endOfDrive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals a
        // NewDriveRequest, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NewDriveRequest newDriveRequest = (NewDriveRequest) o;
        // ObjectUtils.equals treats two nulls as equal, so two freshly constructed instances
        // compare equal. Otherwise all eight fields must match.
        if (!ObjectUtils.equals(this.userId, newDriveRequest.userId) || !ObjectUtils.equals(this.startDriveLocation, newDriveRequest.startDriveLocation) || !ObjectUtils.equals(this.noOfUnlock, newDriveRequest.noOfUnlock) || !ObjectUtils.equals(this.hwyMin, newDriveRequest.hwyMin) || !ObjectUtils.equals(this.hwyMiles, newDriveRequest.hwyMiles) || !ObjectUtils.equals(this.totalDriveTime, newDriveRequest.totalDriveTime) || !ObjectUtils.equals(this.totalDriveMiles, newDriveRequest.totalDriveMiles) || !ObjectUtils.equals(this.endOfDrive, newDriveRequest.endOfDrive)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, with nulls handled, so equal
        // instances always produce the same hash.
        return ObjectUtils.hashCodeMulti(this.userId, this.startDriveLocation, this.noOfUnlock, this.hwyMin, this.hwyMiles, this.totalDriveTime, this.totalDriveMiles, this.endOfDrive);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class NewDriveRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    startDriveLocation: ").append(toIndentedString(this.startDriveLocation)).append("\n");
        sb.append("    noOfUnlock: ").append(toIndentedString(this.noOfUnlock)).append("\n");
        sb.append("    hwyMin: ").append(toIndentedString(this.hwyMin)).append("\n");
        sb.append("    hwyMiles: ").append(toIndentedString(this.hwyMiles)).append("\n");
        sb.append("    totalDriveTime: ").append(toIndentedString(this.totalDriveTime)).append("\n");
        sb.append("    totalDriveMiles: ").append(toIndentedString(this.totalDriveMiles)).append("\n");
        sb.append("    endOfDrive: ").append(toIndentedString(this.endOfDrive)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Indents the continuation lines of a multi-line value by four spaces so they sit under the
     * field label; for example "a\nb" becomes "a\n    b". Null prints as the literal null.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
