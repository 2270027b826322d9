/*
 * Two-field body serialized as stop_location and wait_time. The wait time is a whole number, and a
 * null one is left out under default Gson settings.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body that closes a drive stop with its location and wait time.
 */
public class DriveStopUpdateRequest {
    @SerializedName("stop_location")
    private String location;

    @SerializedName("wait_time")
    private Integer waitTime;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setWaitTime(Integer waitTime) {
        this.waitTime = waitTime;
    }
}
