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

    @SerializedName("event_location")
    private String location;

    @SerializedName("speed")
    private Integer speed;

    public void setUserId(Integer userId2) {
        this.userId = userId2;
    }

    public void setDriveId(Long driveId2) {
        this.driveId = driveId2;
    }

    public void setEventType(String eventType2) {
        this.eventType = eventType2;
    }

    public void setLocation(String location2) {
        this.location = location2;
    }

    public void setSpeed(Integer speed2) {
        this.speed = speed2;
    }
}
