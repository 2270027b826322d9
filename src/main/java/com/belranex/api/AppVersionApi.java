/*
 * Declares the Retrofit GET call that fetches app-version data for a user, wrapped in ApiResponse.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import com.belranex.model.ApiResponse;
import com.belranex.model.AppVersionData;

public interface AppVersionApi
{
    @GET("app-version")
    Call<ApiResponse<AppVersionData>> getAppVersion(@Query("user_id") Integer userId);
}
