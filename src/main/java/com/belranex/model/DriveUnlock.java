/*
 * Gson fills id and unlock_speed from the reply into a Long and an Integer; both stay null when
 * the reply leaves them out.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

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
}
