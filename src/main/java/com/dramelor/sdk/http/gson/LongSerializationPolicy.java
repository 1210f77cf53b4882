package com.dramelor.sdk.http.gson;

import app.sdk.core.http.json.JsonElement;
import app.sdk.core.http.json.JsonPrimitive;

/**
 * This enum carries the different policies that can be applied
 * when serializing Long and long objects.
 */
public enum LongSerializationPolicy {
    /**
     * This is the "default" serialization policy in which values are
     * output in raw long-form.  So a value 14 will be written out as
     * 14 in the JSON string.
     */
    DEFAULT    {
        @Override
        public JsonElement serialize(Long value) {
            return new JsonPrimitive(value);
        }
    },

    /**
     * In this serialization policy, long and Long objects will be written
     * out as strings. So a value 14 will be written out as "14" in the JSON
     * string.
     */
    STRING     {
        // Readers that hold JSON numbers as doubles lose precision above 2^53. Writing text avoids
        // that.
        @Override
        public JsonElement serialize(Long value) {
            // String.valueOf turns a null Long into the text "null" rather than throwing.
            return new JsonPrimitive(String.valueOf(value));
        }
    };

    /**
     * Serialize this {@code value} using this serialization policy.
     * @param value the long value to be serialized into a {@link JsonElement}
     * @return the serialized version of {@code value}
     */
    public abstract JsonElement serialize(Long value);
}
