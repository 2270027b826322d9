/*
 * Uploads a batch of offline drive records as one JSON array and leaves the response body untyped
 * as Object.
 */
package com.belranex.api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.belranex.model.OfflineDriveRequest;

public interface OfflineDriveApi
{
    @Headers({
            "Content-Type:application/json"
    })
    @POST("offline-drives")
    Call<Object> postOfflineDrives(@Body ArrayList<OfflineDriveRequest> offlineDriveRequests);
}
