package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;

/**
 * Request body that reports a whole drive at once: start and end, highway and non-highway totals,
 * and the list of unlocks.
 */
public class DriveUpdateRequest2 {
    /**
     * The offline drive index, start date and unlocks list are sent but take no part in equals,
     * hashCode or toString.
     */
    @SerializedName("offline_drive_index")
    private Integer offlineDriveIndex;

    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("start_drive_date")
    private String startDriveDate;

    @SerializedName("start_drive_location")
    private String startDriveLocation;

    @SerializedName("end_drive_date")
    private String endDriveDate;

    @SerializedName("end_drive_location")
    private String endDriveLocation;

    @SerializedName("no_of_unlock")
    private Integer noOfUnlock;

    /**
     * Minutes and miles are Double here, whereas NewDriveRequest holds its highway fields as
     * Integer.
     */
    @SerializedName("hwy_min")
    private Double hwyMin;

    @SerializedName("hwy_miles")
    private Double hwyMiles;

    @SerializedName("total_drive_miles")
    private Double totalDriveMiles;

    @SerializedName("non_hwy_min")
    private Double nonHwyMin;

    @SerializedName("non_hwy_miles")
    private Double nonHwyMiles;

    @SerializedName("unlocks")
    private ArrayList<OfflineDriveUnlockRequest> unlocks;

    public DriveUpdateRequest2() {
        this.offlineDriveIndex = null;
        this.userId = null;
        this.startDriveDate = null;
        this.startDriveLocation = null;
        this.endDriveDate = null;
        this.endDriveLocation = null;
        // The unlock count starts at 0 rather than null, so it is sent as 0 even if never set.
        // Passing null to setNoOfUnlock drops it from default Gson output.
        this.noOfUnlock = 0;
        this.hwyMin = null;
        this.hwyMiles = null;
        this.totalDriveMiles = null;
        this.nonHwyMin = null;
        this.nonHwyMiles = null;
        this.unlocks = null;
    }

    public void setOfflineDriveIndex(Integer offlineDriveIndex2) {
        this.offlineDriveIndex = offlineDriveIndex2;
    }

    public void setUserId(Integer userId2) {
        this.userId = userId2;
    }

    public void setStartDriveDate(String startDriveDate2) {
        this.startDriveDate = startDriveDate2;
    }

    public void setStartDriveLocation(String startDriveLocation2) {
        this.startDriveLocation = startDriveLocation2;
    }

    public void setEndDriveDate(String endDriveDate2) {
        this.endDriveDate = endDriveDate2;
    }

    public void setEndDriveLocation(String endDriveLocation2) {
        this.endDriveLocation = endDriveLocation2;
    }

    public void setNoOfUnlock(Integer noOfUnlock2) {
        this.noOfUnlock = noOfUnlock2;
    }

    public void setHwyMin(Double hwyMin2) {
        this.hwyMin = hwyMin2;
    }

    public void setHwyMiles(Double hwyMiles2) {
        this.hwyMiles = hwyMiles2;
    }

    public void setTotalDriveMiles(Double totalDriveMiles2) {
        this.totalDriveMiles = totalDriveMiles2;
    }

    public void setNonHwyMin(Double nonHwyMin2) {
        this.nonHwyMin = nonHwyMin2;
    }

    public void setNonHwyMiles(Double nonHwyMiles2) {
        this.nonHwyMiles = nonHwyMiles2;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list show up in this
     * request.
     */
    public void setUnlocks(ArrayList<OfflineDriveUnlockRequest> unlocks2) {
        this.unlocks = unlocks2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveUpdateRequest2 driveUpdateRequest2 = (DriveUpdateRequest2) o;
        // Ten fields are compared. Two drives that differ only in offline index, start date or
        // unlocks compare equal and would collapse in a HashSet.
        if (!ObjectUtils.equals(this.userId, driveUpdateRequest2.userId) || !ObjectUtils.equals(this.startDriveLocation, driveUpdateRequest2.startDriveLocation) || !ObjectUtils.equals(this.endDriveDate, driveUpdateRequest2.endDriveDate) || !ObjectUtils.equals(this.endDriveLocation, driveUpdateRequest2.endDriveLocation) || !ObjectUtils.equals(this.noOfUnlock, driveUpdateRequest2.noOfUnlock) || !ObjectUtils.equals(this.hwyMin, driveUpdateRequest2.hwyMin) || !ObjectUtils.equals(this.hwyMiles, driveUpdateRequest2.hwyMiles) || !ObjectUtils.equals(this.totalDriveMiles, driveUpdateRequest2.totalDriveMiles) || !ObjectUtils.equals(this.nonHwyMin, driveUpdateRequest2.nonHwyMin) || !ObjectUtils.equals(this.nonHwyMiles, driveUpdateRequest2.nonHwyMiles)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, keeping the equals/hashCode contract.
        return ObjectUtils.hashCodeMulti(this.userId, this.startDriveLocation, this.endDriveDate, this.endDriveLocation, this.noOfUnlock, this.hwyMin, this.hwyMiles, this.totalDriveMiles, this.nonHwyMin, this.nonHwyMiles);
    }

    @Override
    public String toString() {
        // Lists the same ten fields as equals, so the index, start date and unlocks never appear
        // in this output.
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveUpdateRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    startDriveLocation: ").append(toIndentedString(this.startDriveLocation)).append("\n");
        sb.append("    endDriveDate: ").append(toIndentedString(this.endDriveDate)).append("\n");
        sb.append("    endDriveLocation: ").append(toIndentedString(this.endDriveLocation)).append("\n");
        sb.append("    noOfUnlock: ").append(toIndentedString(this.noOfUnlock)).append("\n");
        sb.append("    hwyMin: ").append(toIndentedString(this.hwyMin)).append("\n");
        sb.append("    hwyMiles: ").append(toIndentedString(this.hwyMiles)).append("\n");
        sb.append("    totalDriveMiles: ").append(toIndentedString(this.totalDriveMiles)).append("\n");
        sb.append("    nonHwyMin: ").append(toIndentedString(this.nonHwyMin)).append("\n");
        sb.append("    nonHwyMiles: ").append(toIndentedString(this.nonHwyMiles)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null prints as "null", and embedded newlines gain a four-space indent.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
