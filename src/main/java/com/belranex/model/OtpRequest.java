/*
 * Builds the body of an OTP request from a mobile number and a device string, which Gson writes
 * under the keys mobile_no and device.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class OtpRequest {
    @SerializedName("mobile_no")
    private String mobileNo;

    @SerializedName("device")
    private String device;

    public OtpRequest() {
        this.mobileNo = null;
        // device starts as an empty string, not null, so it appears in the JSON even when
        // setDevice is never called. An unset mobileNo is left out under default Gson settings.
        this.device = "";
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OtpRequest otpRequest = (OtpRequest) o;
        // A fresh instance and one after setDevice(null) are not equal, because an empty string
        // differs from null.
        if (!ObjectUtils.equals(this.mobileNo, otpRequest.mobileNo) || !ObjectUtils.equals(this.device, otpRequest.device)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(this.mobileNo, this.device);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class OtpRequest {\n");
        sb.append("    mobileNo: ").append(toIndentedString(this.mobileNo)).append("\n");
        sb.append("    device: ").append(toIndentedString(this.device)).append("\n");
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
