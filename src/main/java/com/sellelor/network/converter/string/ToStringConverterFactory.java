/*
 * Adapts the Scalars converter so Retrofit turns plain-text bodies to and from String. Both
 * directions answer only for the exact type String.class and return null for any other type, which
 * tells Retrofit to ask the next registered factory. One ScalarsConverterFactory per instance does
 * the actual conversion.
 */
package com.sellelor.network.converter.string;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit converters for plain-text bodies (String in, String out).
 */
public class ToStringConverterFactory extends Converter.Factory {
    private final ScalarsConverterFactory scalars = ScalarsConverterFactory.create();

    /**
     * Each call builds a new factory, so nothing is shared between Retrofit instances.
     */
    public static ToStringConverterFactory create() {
        return new ToStringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return type == String.class ? scalars.responseBodyConverter(type, annotations, retrofit) : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return type == String.class ? scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit) : null;
    }
}
