/*
 * Generic envelope that Gson fills from the reply's data field; getData returns null when data is
 * missing or null.
 */
package com.belranex.model;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: the requested object travels in "data".
 */
public class ApiResponse<T> {
    @SerializedName("data")
    private T data;

    public T getData() {
        return this.data;
    }
}
