/*
 * Gson reads the reply's id into driveId, a Long that is null when the reply has no id.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * A drive the server created; its id is kept as the current drive id.
 */
public class Drive {
    @SerializedName("id")
    private Long driveId;

    public Long getDriveId() {
        return this.driveId;
    }
}
