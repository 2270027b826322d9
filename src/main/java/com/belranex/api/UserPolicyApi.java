/*
 * Fetches the policy record for the user whose int id fills the path.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.UserPolicy;

public interface UserPolicyApi
{
    @GET("users/{id}/userpolicy")
    Call<ApiResponse<UserPolicy>> getUserPolicy(@Path("id") int userId);
}
