/*
 * Base for a pluggable response converter: converterType picks which Retrofit converter
 * HttpRequestHelper installs, and convert turns a raw string into T.
 */
package com.sellelor.network;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class ConverterAdapter<T> {

    /**
     * Any value other than 1 or 2 gets the default Gson converter.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_JOIN_CONF_GSON = 1;
    public static final int TYPE_STRING = 2;
    public int converterType = TYPE_DEFAULT;

    public void setConverterType(int type) {
        this.converterType = type;
    }

    public int getConverterType() {
        return converterType;
    }

    public abstract T convert(Gson gson, Type type, String str);
}
