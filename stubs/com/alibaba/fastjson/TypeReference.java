// Stand-in for fastjson's TypeReference (outside SDK): captures a generic type.
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.reflect.TypeToken;

public class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** Each type variable of the captured type, in order, stands for the next given type. */
    protected TypeReference(Type... actualTypeArguments) {
        Type captured = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (captured instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) captured;
            Type[] args = p.getActualTypeArguments().clone();
            int next = 0;
            for (int i = 0; i < args.length && next < actualTypeArguments.length; i++) {
                if (args[i] instanceof TypeVariable) {
                    args[i] = actualTypeArguments[next++];
                }
            }
            captured = TypeToken.getParameterized(p.getRawType(), args).getType();
        }
        type = captured;
    }

    public Type getType() {
        return type;
    }
}
