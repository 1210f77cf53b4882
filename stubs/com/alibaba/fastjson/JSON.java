// Stand-in for fastjson's JSON facade (outside SDK): parses and writes JSON with Gson.
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Parses with Gson into trees of JSONObject, JSONArray, Boolean, String, Integer, Long, BigInteger
 * or BigDecimal, and binds beans through Gson, which reads and writes fields directly where
 * fastjson goes through getters and setters.
 */
public abstract class JSON {

    /**
     * serializeNulls makes toJSONString write null fields and map entries, which fastjson leaves
     * out unless WriteMapNullValue is set.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(JSONObject.class, new TreeAdapter())
            .registerTypeHierarchyAdapter(JSONArray.class, new TreeAdapter())
            .serializeNulls()
            .create();

    public static Object parse(String text) {
        if (text == null) return null;
        return fromTree(JsonParser.parseString(text));
    }

    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Object o = parse(text);
        if (o instanceof JSONObject) return (JSONObject) o;
        throw new JSONException("not a JSON object: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parseObject(text, type.getType());
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Type type) {
        if (text == null || text.trim().isEmpty()) return null;
        // as fastjson: an object or array read as a String is its JSON text
        if (type == String.class && !text.trim().startsWith("\"")) return (T) text;
        // as fastjson: a Map target gets a JSONObject, its whole numbers as Integer or Long
        if (type instanceof Class && type != Object.class && ((Class<?>) type).isAssignableFrom(JSONObject.class)) return (T) parseObject(text);
        try {
            return (T) GSON.fromJson(text, type);
        } catch (RuntimeException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    public static JSONArray parseArray(String text) {
        if (text == null || text.trim().isEmpty()) return null;
        Object o = parse(text);
        if (o instanceof JSONArray) return (JSONArray) o;
        throw new JSONException("not a JSON array: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) return null;
        List<T> list = new ArrayList<>();
        // Text that is not an array throws Gson's IllegalStateException here, where fastjson
        // throws JSONException.
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            list.add(GSON.fromJson(e, clazz));
        }
        return list;
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }

    public static Object toJSON(Object javaObject) {
        if (javaObject == null || javaObject instanceof JSON) return javaObject;
        return fromTree(GSON.toJsonTree(javaObject));
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return GSON.fromJson(json.toJSONString(), clazz);
    }

    public String toJSONString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static Object fromTree(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.put(en.getKey(), fromTree(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JSONArray a = new JSONArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(fromTree(x));
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        String raw = p.getAsString();
        if (!raw.contains(".") && !raw.contains("e") && !raw.contains("E")) {
            try {
                long l = d.longValueExact();
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return (int) l;
                return l;
            } catch (ArithmeticException ignored) {
                return d.toBigInteger();
            }
        }
        return d;
    }

    static JsonElement toTree(Object o) {
        return GSON.toJsonTree(o);
    }

    /** Writes JSONObject / JSONArray as plain JSON and reads them back as trees. */
    static final class TreeAdapter extends TypeAdapter<Object> {
        @Override
        public void write(JsonWriter out, Object value) throws IOException {
            if (value == null) { out.nullValue(); return; }
            if (value instanceof JSONObject) {
                JsonObject obj = new JsonObject();
                for (Map.Entry<String, Object> en : ((JSONObject) value).entrySet()) obj.add(en.getKey(), GSON.toJsonTree(en.getValue()));
                com.google.gson.internal.Streams.write(obj, out);
            } else {
                JsonArray arr = new JsonArray();
                for (Object x : (JSONArray) value) arr.add(GSON.toJsonTree(x));
                com.google.gson.internal.Streams.write(arr, out);
            }
        }

        @Override
        public Object read(JsonReader in) throws IOException {
            return fromTree(com.google.gson.internal.Streams.parse(in));
        }
    }
}
