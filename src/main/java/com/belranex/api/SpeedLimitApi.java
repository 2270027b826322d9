/*
 * Requests a speed limit by posting a SpeedLimitRequest and receives a SpeedLimit inside
 * ApiResponse.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.belranex.model.ApiResponse;
import com.belranex.model.SpeedLimit;
import com.belranex.model.SpeedLimitRequest;

public interface SpeedLimitApi
{
    /**
     * speedLimitRounding fills the iteration path segment; a null paidSpeedLimitRequests leaves
     * the paid_requests query parameter off.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("speed-limit/{iteration}")
    Call<ApiResponse<SpeedLimit>> postSpeedLimit(@Path("iteration") Integer speedLimitRounding, @Body SpeedLimitRequest speedLimitRequest, @Query("paid_requests") Integer paidSpeedLimitRequests);
}
