package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A drive stop the server created; its id closes the stop later.
 */
public class DriveStop {
    @SerializedName("id")
    private Long stopId;

    public Long getStopId() {
        return this.stopId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveStop driveStop = (DriveStop) o;
        if (!ObjectUtils.equals(this.stopId, driveStop.stopId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(stopId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveStop {\n");
        sb.append("    stopId: ").append(toIndentedString(this.stopId)).append("\n");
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
