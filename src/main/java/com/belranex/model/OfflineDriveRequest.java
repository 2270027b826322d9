/*
 * Carries one drive recorded without a connection so it can be sent whole. Callers fill it through
 * setters, including a list of per-unlock entries, and Gson serializes the fields under their
 * snake_case keys. The constructor sets every field explicitly, and only noOfUnlock gets a
 * non-null start. equals, hashCode and toString all work on the same ten-field subset, built on
 * ObjectUtils helpers so null fields need no special handling.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;

/**
 * Request body that reports a whole drive at once: start and end, highway and non-highway totals,
 * and the list of unlocks.
 */
public class OfflineDriveRequest {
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

    /**
     * Serialized as a JSON array under unlocks. Left null, the key is omitted under default Gson
     * settings rather than sent as an empty array.
     */
    @SerializedName("unlocks")
    private ArrayList<OfflineDriveUnlockRequest> unlocks;

    /**
     * Java already starts object fields at null, so only the noOfUnlock assignment changes the
     * starting state.
     */
    public OfflineDriveRequest() {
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

    public void setOfflineDriveIndex(Integer offlineDriveIndex) {
        this.offlineDriveIndex = offlineDriveIndex;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setStartDriveDate(String startDriveDate) {
        this.startDriveDate = startDriveDate;
    }

    public void setStartDriveLocation(String startDriveLocation) {
        this.startDriveLocation = startDriveLocation;
    }

    public void setEndDriveDate(String endDriveDate) {
        this.endDriveDate = endDriveDate;
    }

    public void setEndDriveLocation(String endDriveLocation) {
        this.endDriveLocation = endDriveLocation;
    }

    public void setNoOfUnlock(Integer noOfUnlock) {
        this.noOfUnlock = noOfUnlock;
    }

    public void setHwyMin(Double hwyMin) {
        this.hwyMin = hwyMin;
    }

    public void setHwyMiles(Double hwyMiles) {
        this.hwyMiles = hwyMiles;
    }

    public void setTotalDriveMiles(Double totalDriveMiles) {
        this.totalDriveMiles = totalDriveMiles;
    }

    public void setNonHwyMin(Double nonHwyMin) {
        this.nonHwyMin = nonHwyMin;
    }

    public void setNonHwyMiles(Double nonHwyMiles) {
        this.nonHwyMiles = nonHwyMiles;
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes to that list show up in this
     * request.
     */
    public void setUnlocks(ArrayList<OfflineDriveUnlockRequest> unlocks) {
        this.unlocks = unlocks;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals an
        // OfflineDriveRequest, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // ObjectUtils.equals treats two nulls as equal and a null against a value as unequal. The
        // Double fields compare through Double.equals, so 0.0 and -0.0 differ while NaN equals
        // NaN.
        OfflineDriveRequest offlineDriveRequest = (OfflineDriveRequest) o;
        // Ten fields are compared. Two drives that differ only in offline index, start date or
        // unlocks compare equal and would collapse in a HashSet.
        if (!ObjectUtils.equals(this.userId, offlineDriveRequest.userId) || !ObjectUtils.equals(this.startDriveLocation, offlineDriveRequest.startDriveLocation) || !ObjectUtils.equals(this.endDriveDate, offlineDriveRequest.endDriveDate) || !ObjectUtils.equals(this.endDriveLocation, offlineDriveRequest.endDriveLocation) || !ObjectUtils.equals(this.noOfUnlock, offlineDriveRequest.noOfUnlock) || !ObjectUtils.equals(this.hwyMin, offlineDriveRequest.hwyMin) || !ObjectUtils.equals(this.hwyMiles, offlineDriveRequest.hwyMiles) || !ObjectUtils.equals(this.totalDriveMiles, offlineDriveRequest.totalDriveMiles) || !ObjectUtils.equals(this.nonHwyMin, offlineDriveRequest.nonHwyMin) || !ObjectUtils.equals(this.nonHwyMiles, offlineDriveRequest.nonHwyMiles)) {
            return false;
        }
        return true;
    }

    /**
     * hashCodeMulti starts at 1 and folds in each field as hash * 31 plus that field's hash, with
     * 0 for a null field. Reordering the arguments keeps the contract but changes the values.
     */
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
        // Each line is a name, a colon and the value, with any newlines inside the value indented
        // by toIndentedString.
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
        // For example, the text "a\nb" becomes "a\n    b", so a multi-line value stays inside the
        // block. Numbers print through their own toString.
        return o.toString().replace("\n", "\n    ");
    }
}
