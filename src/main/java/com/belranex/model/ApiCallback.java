package com.belranex.model;

import com.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For calls whose reply the caller does not need: the response is ignored and only a transport
 * failure is logged.
 */
public class ApiCallback<T> implements Callback<ApiResponse<T>> {
    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        Logger.logResponseFailure(t);
    }
}
