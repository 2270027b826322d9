/*
 * Generic Retrofit callback that ignores every response, including HTTP error statuses, and hands
 * network or processing failures to Logger.logResponseFailure.
 */
package com.belranex.model;

import com.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseCallback<T> implements Callback<ApiResponse<T>> {
    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        // Aucun traitement de la réponse
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        Logger.logResponseFailure(t);
    }
}
