/*
 * Gson fills the new event's id and speed from the reply; each is null when its field is missing.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A drive event the server created; its id and speed are kept for the pending event update.
 */
public class DriveEvent {
    @SerializedName("id")
    private Long eventId;

    @SerializedName("speed")
    private Integer speed;

    public Long getEventId() {
        return this.eventId;
    }

    public Integer getSpeed() {
        return this.speed;
    }
}
