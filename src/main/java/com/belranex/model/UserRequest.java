/*
 * Collects device and user details that callers fill through setters, for conversion to JSON by
 * Gson with each field mapped to a snake_case key by @SerializedName. The class has no getters.
 * status, userTermsDate and lastAccess have no setter, so they stay null unless deserialization
 * sets them. equals, hashCode and toString use the same 19 of the 26 fields. deviceType,
 * installedType, mdmCompanyId, mdmFullName, region, termsAccepted and permissionStatus are left
 * out of all three.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * user details
 */

public class UserRequest {
    /**
     * Starts as null, like every other field here except deviceType.
     */
    @SerializedName("reg_id")
    private String regId = null;

    /**
     * The only field with a non-null default, "Android". setDeviceType can replace it, with null
     * included. It is not compared in equals.
     */
    @SerializedName("device_type")
    private String deviceType = "Android";

    @SerializedName("app_version")
    private String appVersion = null;

    @SerializedName("installed_type")
    private String installedType = null;

    @SerializedName("debug_info")
    private String debugInfo = null;

    @SerializedName("email")
    private String email = null;

    @SerializedName("phone")
    private String phone = null;

    @SerializedName("unique_device_id")
    private String uniqueDeviceId = null;

    @SerializedName("mdm_company_id")
    private String mdmCompanyId = null;

    @SerializedName("mdm_full_name")
    private String mdmFullName = null;

    @SerializedName("parent_no")
    private String parentNo = null;

    /**
     * Integer rather than String and without a setter; it is still compared in equals and printed
     * by toString.
     */
    @SerializedName("status")
    private Integer status = null;

    /**
     * userTermsDate and lastAccess have no setter, so they remain null on any object built through
     * the setters alone.
     */
    @SerializedName("user_terms_date")
    private String userTermsDate = null;

    @SerializedName("last_access")
    private String lastAccess = null;

    @SerializedName("gps_avail_on")
    private String gpsAvailOn = null;

    @SerializedName("gps_not_avail_on")
    private String gpsNotAvailOn = null;

    @SerializedName("network_avail_on")
    private String networkAvailOn = null;

    @SerializedName("network_not_avail_on")
    private String networkNotAvailOn = null;

    @SerializedName("app_opened_time")
    private String appOpenedTime = null;

    @SerializedName("app_closed_time")
    private String appClosedTime = null;

    @SerializedName("location_mode")
    private String locationMode = null;

    @SerializedName("mobile_os")
    private String mobileOs = null;

    @SerializedName("mobile_info")
    private String mobileInfo = null;

    @SerializedName("region")
    private String region = null;

    @SerializedName("terms_accepted")
    private String termsAccepted = null;

    @SerializedName("permission_status")
    private String permissionStatus = null;


    /**
     * Each setter stores its argument as given, with no trimming or validation, and a null simply
     * clears the field.
     */
    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * Overwrites the "Android" default; requests that differ only in this value still compare
     * equal.
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * installedType is excluded from equals, hashCode and toString.
     */
    public void setInstalledType(String installedType) {
        this.installedType = installedType;
    }

    public void setDebugInfo(String debugInfo) {
        this.debugInfo = debugInfo;
    }

    /**
     * sets the email id of the user
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * sets the phone number of the user
     * @param phone the phone to set
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * set unique device id for the user
     * @param uniqueDeviceId the uniqueDeviceId to set
     **/
    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    /**
     * set mdm company id for the user
     * @param mdmCompanyId the mdmCompanyId to set
     **/
    public void setMdmCompanyId(String mdmCompanyId) {
        // mdmCompanyId and mdmFullName are sent through their serialized keys but never compared,
        // hashed or printed by toString.
        this.mdmCompanyId = mdmCompanyId;
    }

    /**
     * set the full name of the user
     * @param mdmFullName the mdmFullName to set
     **/
    public void setMdmFullName(String mdmFullName) {
        this.mdmFullName = mdmFullName;
    }

    /**
     * set the parent number of the user
     * @param parentNo the parentNo to set
     **/
    public void setParentNo(String parentNo) {
        this.parentNo = parentNo;
    }

    /**
     * The four GPS and network availability fields are all compared in equals and printed by
     * toString.
     */
    public void setGpsAvailOn(String gpsAvailOn) {
        this.gpsAvailOn = gpsAvailOn;
    }

    /**
     * @param gpsNotAvailOn the gpsNotAvailOn to set
     */
    public void setGpsNotAvailOn(String gpsNotAvailOn) {
        this.gpsNotAvailOn = gpsNotAvailOn;
    }

    /**
     * @param networkAvailOn the networkAvailOn to set
     */
    public void setNetworkAvailOn(String networkAvailOn) {
        this.networkAvailOn = networkAvailOn;
    }

    /**
     * @param networkNotAvailOn the networkNotAvailOn to set
     */
    public void setNetworkNotAvailOn(String networkNotAvailOn) {
        this.networkNotAvailOn = networkNotAvailOn;
    }

    /**
     * @param appOpenedTime the appOpenedTime to set
     */
    public void setAppOpenedTime(String appOpenedTime) {
        this.appOpenedTime = appOpenedTime;
    }

    /**
     * @param appClosedTime the appClosedTime to set
     */
    public void setAppClosedTime(String appClosedTime) {
        this.appClosedTime = appClosedTime;
    }

    /**
     * @param locationMode the locationMode to set
     */
    public void setLocationMode(String locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * @param mobileOs the mobileOs to set
     */
    public void setMobileOs(String mobileOs) {
        this.mobileOs = mobileOs;
    }

    /**
     * @param mobileInfo the mobileInfo to set
     */
    public void setMobileInfo(String mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    /**
     * region is set here but is not part of equals, hashCode or toString.
     */
    public void setRegion(String region){

        this.region =region;
    }

    /**
     * termsAccepted is stored as text and excluded from equality, separate from userTermsDate,
     * which is compared.
     */
    public void setTermsAccepted(String termsAccepted) {
        this.termsAccepted = termsAccepted;
    }

    /**
     * permissionStatus is excluded from equals, hashCode and toString.
     */
    public void setPermissionStatus(String permissionStatus) {
        this.permissionStatus = permissionStatus;
    }


    @Override

    public boolean equals(java.lang.Object o) {
        // An object compared with itself returns true at once, before any field comparison.
        if (this == o) {
            return true;
        }
        // Requiring the exact same runtime class keeps equals symmetric if a subclass is ever
        // passed in.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserRequest userRequest = (UserRequest) o;
        // Compares the 19 listed fields with null-tolerant Objects.equals. Two requests that
        // differ only in deviceType, installedType, the two mdm fields, region, termsAccepted or
        // permissionStatus are reported equal.
        return Objects.equals(this.regId, userRequest.regId) &&
                Objects.equals(this.appVersion, userRequest.appVersion) &&
                Objects.equals(this.debugInfo, userRequest.debugInfo) &&
                Objects.equals(this.email, userRequest.email) &&
                Objects.equals(this.phone, userRequest.phone) &&
                Objects.equals(this.uniqueDeviceId, userRequest.uniqueDeviceId) &&
                Objects.equals(this.parentNo, userRequest.parentNo) &&
                Objects.equals(this.status, userRequest.status) &&
                Objects.equals(this.userTermsDate, userRequest.userTermsDate) &&
                Objects.equals(this.lastAccess, userRequest.lastAccess) &&
                Objects.equals(this.gpsAvailOn, userRequest.gpsAvailOn) &&
                Objects.equals(this.gpsNotAvailOn, userRequest.gpsNotAvailOn) &&
                Objects.equals(this.networkAvailOn, userRequest.networkAvailOn) &&
                Objects.equals(this.networkNotAvailOn, userRequest.networkNotAvailOn) &&
                Objects.equals(this.appOpenedTime, userRequest.appOpenedTime) &&
                Objects.equals(this.appClosedTime, userRequest.appClosedTime) &&
                Objects.equals(this.locationMode, userRequest.locationMode) &&
                Objects.equals(this.mobileOs, userRequest.mobileOs) &&
                Objects.equals(this.mobileInfo, userRequest.mobileInfo);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal requests produce the same hash code.
        return Objects.hash(regId, appVersion, debugInfo, email, phone, uniqueDeviceId, parentNo, status, userTermsDate, lastAccess, gpsAvailOn, gpsNotAvailOn, networkAvailOn, networkNotAvailOn, appOpenedTime, appClosedTime, locationMode, mobileOs, mobileInfo);
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        // The output is a header line, then one "    name: value" line per compared field, then a
        // closing brace; the seven excluded fields never appear.
        sb.append("class UserRequest {\n");
        sb.append("    regId: ").append(toIndentedString(regId)).append("\n");
        sb.append("    appVersion: ").append(toIndentedString(appVersion)).append("\n");
        sb.append("    debugInfo: ").append(toIndentedString(debugInfo)).append("\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
        sb.append("    uniqueDeviceId: ").append(toIndentedString(uniqueDeviceId)).append("\n");
        sb.append("    parentNo: ").append(toIndentedString(parentNo)).append("\n");
        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    userTermsDate: ").append(toIndentedString(userTermsDate)).append("\n");
        sb.append("    lastAccess: ").append(toIndentedString(lastAccess)).append("\n");
        sb.append("    gpsAvailOn: ").append(toIndentedString(gpsAvailOn)).append("\n");
        sb.append("    gpsNotAvailOn: ").append(toIndentedString(gpsNotAvailOn)).append("\n");
        sb.append("    networkAvailOn: ").append(toIndentedString(networkAvailOn)).append("\n");
        sb.append("    networkNotAvailOn: ").append(toIndentedString(networkNotAvailOn)).append("\n");
        sb.append("    appOpenedTime: ").append(toIndentedString(appOpenedTime)).append("\n");
        sb.append("    appClosedTime: ").append(toIndentedString(appClosedTime)).append("\n");
        sb.append("    locationMode: ").append(toIndentedString(locationMode)).append("\n");
        sb.append("    mobileOs: ").append(toIndentedString(mobileOs)).append("\n");
        sb.append("    mobileInfo: ").append(toIndentedString(mobileInfo)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // A null field prints as "null", which applies to most fields of a freshly built request.
        if (o == null) {
            return "null";
        }
        // Each embedded newline gains four spaces after it, so "x\ny" prints as "x\n    y" under
        // its label.
        return o.toString().replace("\n", "\n    ");
    }
}
