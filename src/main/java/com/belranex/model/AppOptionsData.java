package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * App options the server sends with the user: drive stops disabled and out of office, each 0 or 1.
 */
public class AppOptionsData {
    @SerializedName("disable_drive_stops")
    private Integer disableDriveStops;

    @SerializedName("out_of_office")
    private Integer outOfOffice;

    public Integer getDisableDriveStops() {
        return this.disableDriveStops;
    }

    public Integer getOutOfOffice() {
        return this.outOfOffice;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AppOptionsData appOptionsData = (AppOptionsData) o;
        if (!ObjectUtils.equals(this.disableDriveStops, appOptionsData.disableDriveStops) || !ObjectUtils.equals(this.outOfOffice, appOptionsData.outOfOffice)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(disableDriveStops, outOfOffice);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AppOptionsData {\n");
        sb.append("    disableDriveStops: ").append(toIndentedString(this.disableDriveStops)).append("\n");
        sb.append("    outOfOffice: ").append(toIndentedString(this.outOfOffice)).append("\n");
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
