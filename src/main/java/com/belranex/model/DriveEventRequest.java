/*
 * Write-only body built through setters and serialized by Gson. Unset boxed fields stay null and
 * are left out under default Gson settings.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a drive event (a Bluetooth call, for example) with its location and speed.
 */
public class DriveEventRequest {
    @SerializedName("user_id")
    private Integer userId;

    @SerializedName("drive_id")
    private Long driveId;

    @SerializedName("event_type")
    private String eventType;

    /**
     * setLocation fills the JSON key event_location, not a key named location.
     */
    @SerializedName("event_location")
    private String location;

    /**
     * Speed is a whole number here, so any fraction must be dropped before it is set.
     */
    @SerializedName("speed")
    private Integer speed;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setDriveId(Long driveId) {
        this.driveId = driveId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }
}
