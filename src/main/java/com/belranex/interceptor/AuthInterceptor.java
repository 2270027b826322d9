package com.belranex.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The "api_key" scheme: once a key is set, it is sent with every request, in a header or in the
 * query as the location says. Without a key requests go out unchanged.
 */
public class AuthInterceptor implements Interceptor {
    private final String location;
    private final String paramName;
    private String apiKey;

    public AuthInterceptor(String location, String paramName) {
        this.location = location;
        this.paramName = paramName;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (apiKey == null) return chain.proceed(request);
        if ("query".equals(location)) {
            HttpUrl url = request.url().newBuilder().addQueryParameter(paramName, apiKey).build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
        return chain.proceed(request.newBuilder().header(paramName, apiKey).build());
    }
}
