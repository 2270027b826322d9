/*
 * Posts one SMS message request as JSON and gets back the ApiResponse wrapper with no typed data.
 */
package com.belranex.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.belranex.model.ApiResponse;
import com.belranex.model.SMSMessageRequest;

public interface SmsApi
{
   @Headers({"Content-Type:application/json"})
   @POST("sms")
   Call<ApiResponse<Void>> sendSms(@Body SMSMessageRequest smsMessageRequest);
}
