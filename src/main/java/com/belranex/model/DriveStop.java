/*
 * Gson reads the reply's id into stopId, which is null when the reply has no id.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A drive stop the server created; its id closes the stop later.
 */
public class DriveStop {
    @SerializedName("id")
    private Long stopId;

    public Long getStopId() {
        return this.stopId;
    }
}
