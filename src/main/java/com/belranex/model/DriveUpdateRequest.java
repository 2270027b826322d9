package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Request body that closes a server drive with its unlock count, highway and non-highway minutes and miles.
 */
public class DriveUpdateRequest {
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("end_drive_location")
    private String endLocation;

    @SerializedName("no_of_unlock")
    private Integer unlocks;

    @SerializedName("hwy_min")
    private Double highwayMinutes;

    @SerializedName("hwy_miles")
    private Double highwayMiles;

    @SerializedName("non_hwy_min")
    private Double nonHighwayMinutes;

    @SerializedName("non_hwy_miles")
    private Double nonHighwayMiles;

    @SerializedName("total_drive_miles")
    private Double totalMiles;

    @SerializedName("end_of_drive")
    private Integer status;

    public void setUserId(Integer userId2) {
        this.userId = userId2;
    }

    public void setEndLocation(String endLocation2) {
        this.endLocation = endLocation2;
    }

    public void setUnlocks(Integer unlocks2) {
        this.unlocks = unlocks2;
    }

    public void setHighwayMinutes(Double highwayMinutes2) {
        this.highwayMinutes = highwayMinutes2;
    }

    public void setHighwayMiles(Double highwayMiles2) {
        this.highwayMiles = highwayMiles2;
    }

    public void setNonHighwayMinutes(Double nonHighwayMinutes2) {
        this.nonHighwayMinutes = nonHighwayMinutes2;
    }

    public void setNonHighwayMiles(Double nonHighwayMiles2) {
        this.nonHighwayMiles = nonHighwayMiles2;
    }

    public void setTotalMiles(Double totalMiles2) {
        this.totalMiles = totalMiles2;
    }

    public void setStatus(Integer status2) {
        this.status = status2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveUpdateRequest driveUpdateRequest = (DriveUpdateRequest) o;
        if (!ObjectUtils.equals(this.userId, driveUpdateRequest.userId) || !ObjectUtils.equals(this.endLocation, driveUpdateRequest.endLocation) || !ObjectUtils.equals(this.unlocks, driveUpdateRequest.unlocks) || !ObjectUtils.equals(this.highwayMinutes, driveUpdateRequest.highwayMinutes) || !ObjectUtils.equals(this.highwayMiles, driveUpdateRequest.highwayMiles) || !ObjectUtils.equals(this.nonHighwayMinutes, driveUpdateRequest.nonHighwayMinutes) || !ObjectUtils.equals(this.nonHighwayMiles, driveUpdateRequest.nonHighwayMiles) || !ObjectUtils.equals(this.totalMiles, driveUpdateRequest.totalMiles) || !ObjectUtils.equals(this.status, driveUpdateRequest.status)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(userId, endLocation, unlocks, highwayMinutes, highwayMiles, nonHighwayMinutes, nonHighwayMiles, totalMiles, status);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveUpdateRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    endLocation: ").append(toIndentedString(this.endLocation)).append("\n");
        sb.append("    unlocks: ").append(toIndentedString(this.unlocks)).append("\n");
        sb.append("    highwayMinutes: ").append(toIndentedString(this.highwayMinutes)).append("\n");
        sb.append("    highwayMiles: ").append(toIndentedString(this.highwayMiles)).append("\n");
        sb.append("    nonHighwayMinutes: ").append(toIndentedString(this.nonHighwayMinutes)).append("\n");
        sb.append("    nonHighwayMiles: ").append(toIndentedString(this.nonHighwayMiles)).append("\n");
        sb.append("    totalMiles: ").append(toIndentedString(this.totalMiles)).append("\n");
        sb.append("    status: ").append(toIndentedString(this.status)).append("\n");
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
