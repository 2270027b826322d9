package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * An unlock the server created; its id and speed are kept for the pending unlock update.
 */
public class DriveUnlock {
    @SerializedName("id")
    private Long unlockId;

    @SerializedName("unlock_speed")
    private Integer unlockSpeed;

    public Long getUnlockId() {
        return this.unlockId;
    }

    public Integer getUnlockSpeed() {
        return this.unlockSpeed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DriveUnlock driveUnlock = (DriveUnlock) o;
        if (!ObjectUtils.equals(this.unlockId, driveUnlock.unlockId) || !ObjectUtils.equals(this.unlockSpeed, driveUnlock.unlockSpeed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(unlockId, unlockSpeed);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DriveUnlock {\n");
        sb.append("    unlockId: ").append(toIndentedString(this.unlockId)).append("\n");
        sb.append("    unlockSpeed: ").append(toIndentedString(this.unlockSpeed)).append("\n");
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
