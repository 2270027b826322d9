/*
 * Creates drive stops and updates existing ones, with separate request types for creation and
 * update.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.DriveStop;
import com.belranex.model.DriveStopUpdateRequest;
import com.belranex.model.NewDriveStopRequest;

public interface DriveStopApi
{
    /**
     * POSTs a NewDriveStopRequest and returns the created DriveStop.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("drive-stops")
    Call<ApiResponse<DriveStop>> createDriveStop(@Body NewDriveStopRequest newDriveStopRequest);

    /**
     * The id is a boxed Long, and Retrofit rejects a null path value, so callers must pass a
     * non-null id.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @PUT("drive-stops/{id}")
    Call<ApiResponse<Void>> updateDriveStop(@Body DriveStopUpdateRequest driveStopUpdateRequest, @Path("id") Long driveStopId);
}
