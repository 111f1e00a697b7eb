/*
 * Registers a converter of type 2 whose convert returns null for every input.
 */
package com.cydelix.http.converter;

import com.sellelor.network.ConverterAdapter;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class StringRespConverter extends ConverterAdapter {

    public StringRespConverter() {
        super.setConverterType(2);
    }

    @Override
    public Object convert(Gson gson, Type type, String resp) {
        return null;
    }
}
