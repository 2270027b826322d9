/*
 * Passes every request through untouched: the constructor ignores its location and parameter name,
 * and intercept forwards the original request.
 */
package com.belranex.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The "api_key" scheme's interceptor. ApiClient names where the key would go, but no key is ever
 * given to it, so requests go out unchanged.
 */
public class AuthInterceptor implements Interceptor {

    /**
     * Both arguments are dropped, and nothing is stored.
     */
    public AuthInterceptor(String location, String paramName) {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
