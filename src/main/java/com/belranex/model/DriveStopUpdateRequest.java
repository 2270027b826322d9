package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Request body that closes a drive stop with its location and wait time.
 */
public class DriveStopUpdateRequest {
    @SerializedName("stop_location")
    private String location;

    @SerializedName("wait_time")
    private Integer waitTime;

    public void setLocation(String location2) {
        this.location = location2;
    }

    public void setWaitTime(Integer waitTime2) {
        this.waitTime = waitTime2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveStopUpdateRequest driveStopUpdateRequest = (DriveStopUpdateRequest) o;
        if (!ObjectUtils.equals(this.location, driveStopUpdateRequest.location) || !ObjectUtils.equals(this.waitTime, driveStopUpdateRequest.waitTime)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(location, waitTime);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveStopUpdateRequest {\n");
        sb.append("    location: ").append(toIndentedString(this.location)).append("\n");
        sb.append("    waitTime: ").append(toIndentedString(this.waitTime)).append("\n");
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
