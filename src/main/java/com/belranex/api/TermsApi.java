/*
 * Sends a PUT with no body to the given user's terms-date resource.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;

public interface TermsApi
{
    @PUT("users/{id}/terms-date")
    Call<ApiResponse<Void>> updateTermsDate(@Path("id") int userId);
}
