/*
 * Creates and updates drive unlock records, sending the same DriveUnlockRequest type as JSON in
 * both calls.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.DriveUnlock;
import com.belranex.model.DriveUnlockRequest;

public interface DriveUnlockApi
{
    /**
     * Returns the created DriveUnlock wrapped in ApiResponse.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("drive-unlocks")
    Call<ApiResponse<DriveUnlock>> createDriveUnlock(@Body DriveUnlockRequest driveUnlockRequest);

    /**
     * Takes a primitive long id, so the path segment is always filled; the reply carries no typed
     * data.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @PUT("drive-unlocks/{id}")
    Call<ApiResponse<Void>> updateDriveUnlock(@Body DriveUnlockRequest driveUnlockRequest, @Path("id") long driveUnlockId);
}
