package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveEventRequest driveEventRequest = (DriveEventRequest) o;
        if (!ObjectUtils.equals(this.userId, driveEventRequest.userId) || !ObjectUtils.equals(this.driveId, driveEventRequest.driveId) || !ObjectUtils.equals(this.eventType, driveEventRequest.eventType) || !ObjectUtils.equals(this.location, driveEventRequest.location) || !ObjectUtils.equals(this.speed, driveEventRequest.speed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(userId, driveId, eventType, location, speed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveEventRequest {\n");
        sb.append("    userId: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
        sb.append("    eventType: ").append(toIndentedString(this.eventType)).append("\n");
        sb.append("    location: ").append(toIndentedString(this.location)).append("\n");
        sb.append("    speed: ").append(toIndentedString(this.speed)).append("\n");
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
