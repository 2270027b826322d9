/*
 * Creates and updates drive events, both sending the same DriveEventRequest type as a JSON body.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.DriveEvent;
import com.belranex.model.DriveEventRequest;

public interface DriveEventApi
{
    /**
     * Returns the created DriveEvent inside the ApiResponse wrapper.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("drive-events")
    Call<ApiResponse<DriveEvent>> createDriveEvent(@Body DriveEventRequest driveEventRequest);

    /**
     * Takes the id as a primitive long, so the path segment can never be null; the reply carries
     * no typed data.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @PUT("drive-events/{id}")
    Call<ApiResponse<Void>> updateDriveEvent(@Body DriveEventRequest driveEventRequest, @Path("id") long driveEventId);
}
