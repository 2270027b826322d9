/*
 * Wraps a recipient and a message text as an SMS request body, which Gson writes under the keys to
 * and message.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.ObjectUtils;

public class SMSMessageRequest {
    @SerializedName("to")
    private String to;

    @SerializedName("message")
    private String message;

    /**
     * Both fields start null. Nothing here checks that a recipient or message was set before the
     * object is sent.
     */
    public SMSMessageRequest() {
        this.to = null;
        this.message = null;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SMSMessageRequest smsMessageRequest = (SMSMessageRequest) o;
        // Two requests are equal only when both the recipient and the text match, with two nulls
        // counting as a match.
        if (!ObjectUtils.equals(this.to, smsMessageRequest.to) || !ObjectUtils.equals(this.message, smsMessageRequest.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(this.to, this.message);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SMSMessageRequest {\n");
        sb.append("    to: ").append(toIndentedString(this.to)).append("\n");
        sb.append("    message: ").append(toIndentedString(this.message)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Null prints as null, and each following line of a multi-line message is indented four
     * spaces; "hi\nthere" prints as "hi\n    there".
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
