/*
 * A Retrofit converter factory that sends String response types to a lenient string converter.
 * Every other response type, and every request body, goes to a standard Gson converter factory
 * built from the same Gson.
 */
package com.belranex;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Converter factory that uses a lenient converter for String responses and Gson for everything else.
 */
class GsonCustomConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final GsonConverterFactory delegate;

    public static GsonCustomConverterFactory create(Gson gson) {
        return new GsonCustomConverterFactory(gson);
    }

    private GsonCustomConverterFactory(Gson gson) {
        // Fails fast on a null Gson, before the delegate factory is built.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
        this.delegate = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only an exact match on String.class takes the lenient path; every other type goes to the
        // delegate.
        if (type.equals(String.class))
            return new GsonStringResponseConverter<Object>(gson, type);
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are always serialized by the delegate.
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
