/*
 * Creates and updates drives on the server; both calls send JSON bodies and carry an offline_drive
 * query flag.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.belranex.model.ApiResponse;
import com.belranex.model.Drive;
import com.belranex.model.DriveUpdateRequest;
import com.belranex.model.NewDriveRequest;

public interface DriveApi
{
    /**
     * Returns the created Drive; when offlineDrive is null, Retrofit leaves the offline_drive
     * query parameter off the URL.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("drives")
    Call<ApiResponse<Drive>> createDrive(@Body NewDriveRequest newDriveRequest, @Query("offline_drive") Integer offlineDrive);

    /**
     * Sends the update for drive driveId; the reply is ApiResponse<Void>, so no typed data comes
     * back.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @PUT("drives/{id}")
    Call<ApiResponse<Void>> updateDrive(@Body DriveUpdateRequest driveUpdateRequest, @Path("id") Long driveId, @Query("offline_drive") Integer offlineDrive);
}
