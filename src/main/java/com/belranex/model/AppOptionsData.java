/*
 * Gson fills both flags from the reply. They are Integer rather than int, so a missing field stays
 * null and must be checked before comparing with 0 or 1.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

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
}
