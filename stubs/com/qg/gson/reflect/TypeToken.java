// The SDK's repackaged Gson TypeToken: an anonymous subclass captures the type for Gson.fromJson.
package com.qg.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeToken<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
