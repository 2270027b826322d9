/*
 * Sends a one-time passcode and then verifies it; both calls return only the ApiResponse wrapper.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import com.belranex.model.ApiResponse;
import com.belranex.model.OtpRequest;

public interface OtpApi
{
    @Headers({
            "Content-Type:application/json"
    })
    @POST("otp")
    Call<ApiResponse<Void>> sendOtp(@Body OtpRequest otpRequest);

    /**
     * Both the code and the mobile number travel as path segments; this call sends no body.
     */
    @PUT("otp/{otp}/verify/{mobileNumber}")
    Call<ApiResponse<Void>> verifyOtp(@Path("otp") String otp, @Path("mobileNumber") String mobileNumber);
}
