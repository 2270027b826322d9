package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A drive the server created; its id is kept as the current drive id.
 */
public class Drive {
    @SerializedName("id")
    private Long driveId;

    public Long getDriveId() {
        return this.driveId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Drive drive = (Drive) o;
        if (!ObjectUtils.equals(this.driveId, drive.driveId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(driveId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Drive {\n");
        sb.append("    driveId: ").append(toIndentedString(this.driveId)).append("\n");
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
