/*
 * Posts a batch of drive activity records as one JSON array; PermissionReporter sends its entries
 * here, and the response stays untyped.
 */
package com.belranex.api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.belranex.model.DriveActivityRequest;

public interface DriveActivityApi
{
    @Headers({
            "Content-Type:application/json"
    })
    @POST("drive-activities")
    Call<Object> postDriveActivities(@Body ArrayList<DriveActivityRequest> driveActivityRequests);
}
