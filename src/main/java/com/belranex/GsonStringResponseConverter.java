/*
 * Reads a response body as text and returns Gson's parse of it for the requested type when the
 * body parses, or the raw text otherwise.
 */
package com.belranex;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class GsonStringResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    GsonStringResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // string() reads the whole body into memory at once.
        String body = value.string();
        Object returned = body;
        try {
            // If Gson throws JsonParseException, returned keeps the raw text.
            returned = gson.fromJson(body, type);
        } catch (JsonParseException e){
            // Not parseable as JSON: the raw body is returned
        }
        return (T) returned;
    }
}
