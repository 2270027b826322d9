/*
 * Write-only body built through setters and serialized by Gson. Any field left unset stays null
 * and is left out of the JSON under default settings.
 */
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

    /**
     * Minutes are Double, so fractions go through: 90 seconds set as 1.5 is sent as 1.5.
     */
    @SerializedName("hwy_min")
    private Double highwayMinutes;

    @SerializedName("hwy_miles")
    private Double highwayMiles;

    @SerializedName("non_hwy_min")
    private Double nonHighwayMinutes;

    @SerializedName("non_hwy_miles")
    private Double nonHighwayMiles;

    /**
     * The total is set on its own; nothing here adds the highway and non-highway miles, so it
     * carries whatever the caller sets.
     */
    @SerializedName("total_drive_miles")
    private Double totalMiles;

    /**
     * setStatus fills the JSON key end_of_drive, whose name differs from the field's.
     */
    @SerializedName("end_of_drive")
    private Integer status;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public void setUnlocks(Integer unlocks) {
        this.unlocks = unlocks;
    }

    public void setHighwayMinutes(Double highwayMinutes) {
        this.highwayMinutes = highwayMinutes;
    }

    public void setHighwayMiles(Double highwayMiles) {
        this.highwayMiles = highwayMiles;
    }

    public void setNonHighwayMinutes(Double nonHighwayMinutes) {
        this.nonHighwayMinutes = nonHighwayMinutes;
    }

    public void setNonHighwayMiles(Double nonHighwayMiles) {
        this.nonHighwayMiles = nonHighwayMiles;
    }

    public void setTotalMiles(Double totalMiles) {
        this.totalMiles = totalMiles;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
