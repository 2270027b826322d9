/*
 * Represents a user record that Gson reads from JSON, with nested Terms and Info objects plus
 * UserPolicy and AppOptionsData values. Field initializers default the scalars to 0, 1 or an empty
 * string. getParentNo and getIsEnabled also turn an explicit JSON null back into a default.
 * Equality, hashing and toString use only nine account scalars and ignore parentNo, isEnabled and
 * every nested object.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class User {
    /**
     * The Java field userId maps to the JSON key id.
     */
    @SerializedName("id")
    private Integer userId = 0;

    @SerializedName("email")
    private String email = "";

    @SerializedName("phone")
    private String phone = "";

    @SerializedName("reg_id")
    private String regId = "";

    @SerializedName("device_type")
    private String deviceType = "";

    @SerializedName("installed_type")
    private String installedType = "";

    @SerializedName("parent_no")
    private String parentNo = "";
    @SerializedName("premium")
    private String premium = "";

    @SerializedName("app_version")
    private String appVersion = "";

    @SerializedName("debug_info")
    private String debugInfo = "";

    /**
     * Starts at 1, so a record whose JSON lacks is_enabled reads as 1 rather than 0.
     */
    @SerializedName("is_enabled")
    private Integer isEnabled = 1;

    @SerializedName("terms")
    private Terms terms = null;

    @SerializedName("info")
    private Info info = null;

    @SerializedName("userpolicy")
    private UserPolicy userPolicy = null;

    @SerializedName("options")
    private AppOptionsData options = null;


    /**
     * A non-static inner class, so every Terms instance is tied to an enclosing User. It maps the
     * JSON keys url1 and url2 to firstUrl and secondUrl and exposes them through getters only.
     */
    public class Terms {
        @SerializedName("id")
        private int termsId;

        @SerializedName("term_text")
        private String termText;

        @SerializedName("url1")
        private String firstUrl;

        @SerializedName("url2")
        private String secondUrl;

        @SerializedName("terms_date")
        private String termsDate;

        public Terms() {

        }

        public int getTermsId() {
            return termsId;
        }

        public String getTermText() {
            return termText;
        }

        public String getFirstUrl() {
            return firstUrl;
        }

        public String getSecondUrl() {
            return secondUrl;
        }

        public String getTermsDate() {
            return termsDate;
        }
    }

    /**
     * Holds a single text string from the info object. It has only a getter, so the value comes
     * from JSON.
     */
    public class Info {
        @SerializedName("text")
        private String text;

        public Info() {
        }

        public String getText() {
            return text;
        }
    }

    public Integer getUserId() {
        return this.userId;
    }

    /**
     * Reads the field once into a local and returns an empty string when it is null, so callers
     * can call String methods on the result without a null check.
     */
    public String getParentNo() {
        String parentNo = this.parentNo;
        return parentNo == null ? "" : parentNo;
    }

    /**
     * Unlike getParentNo, this returns the field unchanged, so an explicit JSON null for premium
     * reaches the caller as null.
     */
    public String getPremium() {
        return premium;
    }

    public Integer getIsEnabled() {
        Integer isEnabled = this.isEnabled;
        // A null from JSON becomes 1, the same value the field initializer gives.
        return isEnabled == null ? Integer.valueOf(1) : isEnabled;
    }

    public Terms getTerms() {
        return this.terms;
    }

    public Info getInfo() {
        return this.info;
    }

    public UserPolicy getUserPolicy() {
        return this.userPolicy;
    }

    public AppOptionsData getOptions() {
        return this.options;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        User user = (User) o;
        // Two users with the same account fields but different terms, policy, options, parentNo or
        // enabled state compare equal.
        if (!ObjectUtils.equals(this.userId, user.userId) || !ObjectUtils.equals(this.email, user.email) || !ObjectUtils.equals(this.phone, user.phone) || !ObjectUtils.equals(this.regId, user.regId) || !ObjectUtils.equals(this.deviceType, user.deviceType) || !ObjectUtils.equals(this.installedType, user.installedType) || !ObjectUtils.equals(this.premium, user.premium) || !ObjectUtils.equals(this.appVersion, user.appVersion) || !ObjectUtils.equals(this.debugInfo, user.debugInfo)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(this.userId, this.email, this.phone, this.regId, this.deviceType, this.installedType, this.premium, this.appVersion, this.debugInfo);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class User {\n");
        sb.append("    id: ").append(toIndentedString(this.userId)).append("\n");
        sb.append("    email: ").append(toIndentedString(this.email)).append("\n");
        sb.append("    phone: ").append(toIndentedString(this.phone)).append("\n");
        sb.append("    regId: ").append(toIndentedString(this.regId)).append("\n");
        sb.append("    deviceType: ").append(toIndentedString(this.deviceType)).append("\n");
        sb.append("    installedType: ").append(toIndentedString(this.installedType)).append("\n");
        sb.append("    premium: ").append(toIndentedString(this.premium)).append("\n");
        sb.append("    appVersion: ").append(toIndentedString(this.appVersion)).append("\n");
        sb.append("    debugInfo: ").append(toIndentedString(this.debugInfo)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null prints as null, and newlines inside a value such as debugInfo are followed by four
     * spaces so the printed block stays aligned.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
