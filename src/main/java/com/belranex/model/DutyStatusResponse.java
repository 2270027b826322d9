package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The user's duty status from the server: 1 on duty, anything else off duty.
 */
public class DutyStatusResponse {
    @SerializedName("duty_status")
    private Integer dutyStatus;

    public Integer getDutyStatus() {
        return this.dutyStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DutyStatusResponse dutyStatusResponse = (DutyStatusResponse) o;
        if (!ObjectUtils.equals(this.dutyStatus, dutyStatusResponse.dutyStatus)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(dutyStatus);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DutyStatusResponse {\n");
        sb.append("    dutyStatus: ").append(toIndentedString(this.dutyStatus)).append("\n");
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
