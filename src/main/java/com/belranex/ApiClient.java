/*
 * Builds Retrofit service proxies for the remote API. One OkHttp builder holds the registered auth
 * interceptors, and one Retrofit builder is set up with string and Gson converters. The
 * constructor runs init first and then registers the "api_key" header interceptor through
 * addAuthorization, so the OkHttp builder must exist before any authorization is added. Each
 * createService call builds a fresh OkHttpClient from the builder as it stands then, so an
 * interceptor added later reaches only services created after it.
 */
package com.belranex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.belranex.interceptor.AuthInterceptor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Keeps auth names in insertion order, mapped to their interceptors; it is used to reject a
     * second registration under the same name.
     */
    private Map<String, Interceptor> authorizations = new LinkedHashMap<String, Interceptor>();
    private OkHttpClient.Builder okHttpBuilder;
    private Retrofit.Builder retrofitBuilder;
    private GsonProvider gsonProvider;

    public ApiClient(){
        init();

        // Setup authentications (key: authentication name, value: authentication).
            String[] authNames = new String[] { "api_key"};
            for (String authName : authNames) {
                Interceptor auth;
                if ("api_key".equals(authName)) {
                    auth = new AuthInterceptor("header", "Authorization");
                } else {
                    throw new RuntimeException("auth name \"" + authName + "\" not found in available auth names");
                }
                addAuthorization(authName, auth);
            }
    }

    public void init() {
        gsonProvider = new GsonProvider();
        okHttpBuilder = new OkHttpClient.Builder();
        // Read and write timeouts are both 30 seconds; the connect timeout keeps OkHttp's default.
        okHttpBuilder.readTimeout(30L, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30L, TimeUnit.SECONDS);
        // The base URL comes from the "belranex.api.url" system property, with a built-in
        // fallback. Retrofit asks converter factories in the order they were added, so scalar
        // types are offered to the scalars converter before the Gson factory.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(System.getProperty("belranex.api.url", "https://api.drivesafe.example/v1/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonCustomConverterFactory.create(gsonProvider.getGson()));
    }

    public <S> S createService(Class<S> serviceClass) {
        // Rebuilds the OkHttpClient and Retrofit instance on every call from the builders' current
        // state.
        Retrofit retrofit = retrofitBuilder.client(okHttpBuilder.build()).build();
        return retrofit.create(serviceClass);
    }


    /**
     * Add authorization to a specified authentication scheme.
     * @param authName
     * @param authorization
     * @return ApiClient
     */
    public ApiClient addAuthorization(String authName, Interceptor authorization) {
        // A duplicate name throws before anything changes, so the map and the builder stay in
        // step.
        if (authorizations.containsKey(authName)) {
            throw new RuntimeException("auth name \"" + authName + "\" already in api authorizations");
        }
        authorizations.put(authName, authorization);
        // The interceptor joins the shared builder and applies only to services created after this
        // call.
        okHttpBuilder.addInterceptor(authorization);
        return this;
    }

}
