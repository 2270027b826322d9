/*
 * Sends a DELETE for the given user's drive-data resource, with no typed data returned.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;

public interface DriveDataApi
{
    @DELETE("users/{id}/drive-data")
    Call<ApiResponse<Void>> deleteDriveData(@Path("id") int userId);
}
