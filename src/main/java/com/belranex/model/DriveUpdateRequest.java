package com.belranex.model;

import com.google.gson.annotations.SerializedName;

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
}
