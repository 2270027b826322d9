/*
 * Fetches the duty status of the user whose int id fills the path.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.DutyStatusResponse;

public interface DutyStatusApi
{
    @GET("users/{id}/duty-status")
    Call<ApiResponse<DutyStatusResponse>> getDutyStatus(@Path("id") int userId);
}
