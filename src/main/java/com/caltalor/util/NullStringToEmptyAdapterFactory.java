/*
 * Gson factory that supplies StringNullAdapter for the String type and declines every other type.
 */
package com.caltalor.util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class NullStringToEmptyAdapterFactory implements TypeAdapterFactory{

    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type)
    {
        Class<T> rawType = (Class<T>) type.getRawType();
        if (rawType != String.class)
        {
            // Returning null tells Gson that this factory does not handle the type, so Gson keeps
            // searching its other factories.
            return null;
        }
        return (TypeAdapter<T>) new StringNullAdapter();
    }
}
