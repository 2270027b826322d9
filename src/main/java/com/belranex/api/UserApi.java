/*
 * Creates, updates and fetches users; each call returns the User in ApiResponse and takes an
 * include query value.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.belranex.model.ApiResponse;
import com.belranex.model.User;
import com.belranex.model.UserRequest;

public interface UserApi
{
    /**
     * POSTs the request body as JSON; a null include leaves the query parameter off.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @POST("users")
    Call<ApiResponse<User>> createUser(@Body UserRequest userRequest, @Query("include") String include);

    /**
     * Sends the same UserRequest body type as creation, addressed by int user id.
     */
    @Headers({
            "Content-Type:application/json"
    })
    @PUT("users/{id}")
    Call<ApiResponse<User>> updateUser(@Body UserRequest userRequest, @Path("id") int userId, @Query("include") String include);

    /**
     * Reads one user by id with no body, passing include as the other two calls do.
     */
    @GET("users/{id}")
    Call<ApiResponse<User>> getUser(@Path("id") int userId, @Query("include") String include);
}
