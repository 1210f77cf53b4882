/*
 * Holds one shared Gson instance built with the three type adapter factories below and exposes
 * object, list, map and toJson conversions through it. The instance is created in the private
 * constructor, which runs when the SingletonInstance holder class loads on the first getInstance
 * call. The gson field is static but assigned there, so getInstance must run before any
 * conversion.
 */
package com.taobao.selvodor.business;

import com.briretec.llm.assistant.main.utils.AndroidArrayMapTypeAdapterFactory;
import com.briretec.llm.assistant.main.utils.AndroidXArrayMapTypeAdapterFactory;
import com.briretec.llm.assistant.main.utils.NumberTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonHelper {
    private static Gson gson;

    public static GsonHelper getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * Builds the List<clazz> type at runtime because generic types are erased; parseArray(json,
     * Foo.class) yields a List<Foo>.
     */
    public <T> List<T> parseArray(String json, Class<T> clazz) {

        Type listType = TypeToken.getParameterized(List.class, clazz).getType();
        return gson.fromJson(json, listType);
    }

    /**
     * Same approach for a map whose keys are Strings and whose values are clazz.
     */
    public <T> Map<String, T> parseMap(String json, Class<T> clazz) {
        Type mapType = TypeToken.getParameterized(Map.class, String.class, clazz).getType();
        return gson.fromJson(json, mapType);
    }


    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Holder class: INSTANCE is created when this class is first touched, which happens in
     * getInstance.
     */
    public static class SingletonInstance {
        private static final GsonHelper INSTANCE = new GsonHelper();

        private SingletonInstance() {
        }
    }

    private GsonHelper() {
        gson = new GsonBuilder()
                .registerTypeAdapterFactory(new AndroidArrayMapTypeAdapterFactory())
                .registerTypeAdapterFactory(new AndroidXArrayMapTypeAdapterFactory())
                .registerTypeAdapterFactory(new NumberTypeAdapterFactory())
                .create();
    }

}
