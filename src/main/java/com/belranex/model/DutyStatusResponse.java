/*
 * Gson reads duty_status into an Integer that stays null when the field is missing.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's duty status from the server: 1 on duty, anything else off duty.
 */
public class DutyStatusResponse {
    @SerializedName("duty_status")
    private Integer dutyStatus;

    public Integer getDutyStatus() {
        return this.dutyStatus;
    }
}
