/*
 * Retrofit converter factory built on Gson. Request bodies always use the standard Retrofit Gson
 * converter. Response bodies use it too when no ConverterAdapter is given. With an adapter, each
 * response body is read as text and passed, along with the Gson instance and the target type, to
 * adapter.convert, which returns the result.
 */
package com.sellelor.network.converter.gson;

import com.google.gson.Gson;
import com.sellelor.network.ConverterAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converters for Retrofit; with a ConverterAdapter the response text is handed to the
 * adapter, which builds the result itself (e.g. keeps the raw text).
 */
public class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;
    private final ConverterAdapter<?> adapter;
    /**
     * The standard factory is built from the same Gson instance, so both paths share its settings.
     */
    private final retrofit2.converter.gson.GsonConverterFactory plain;

    private GsonConverterFactory(Gson gson, ConverterAdapter<?> adapter) {
        this.gson = gson;
        this.adapter = adapter;
        this.plain = retrofit2.converter.gson.GsonConverterFactory.create(gson);
    }

    public static GsonConverterFactory create() {
        // With no adapter, this factory behaves like the standard Retrofit Gson factory.
        return new GsonConverterFactory(new Gson(), null);
    }

    public static GsonConverterFactory create(Gson gson, ConverterAdapter<?> adapter) {
        return new GsonConverterFactory(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        if (adapter == null) {
            return plain.responseBodyConverter(type, annotations, retrofit);
        }
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws java.io.IOException {
                try {
                    // The whole body is read into a string before the adapter sees it.
                    return adapter.convert(gson, type, value.string());
                } finally {
                    // The body is closed even when reading it or the adapter throws.
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Requests never go through the adapter; they are always serialized by the shared Gson.
        return plain.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
