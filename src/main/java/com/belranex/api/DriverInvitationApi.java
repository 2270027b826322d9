/*
 * Looks up a driver invitation by its token; only the ApiResponse wrapper is typed, with no data
 * payload.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;

public interface DriverInvitationApi
{
    @Headers({
        "Content-Type:application/json"
    })
    @GET("driver-invitations/token/{token}")
    Call<ApiResponse<Void>> getDriverInvitation(@Path("token") String token);
}
