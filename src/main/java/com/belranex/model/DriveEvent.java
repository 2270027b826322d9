package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveEvent driveEvent = (DriveEvent) o;
        if (!ObjectUtils.equals(this.eventId, driveEvent.eventId) || !ObjectUtils.equals(this.speed, driveEvent.speed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(eventId, speed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveEvent {\n");
        sb.append("    eventId: ").append(toIndentedString(this.eventId)).append("\n");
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
