/*
 * Gson adapter that reads any JSON value into a non-null Int and writes an Int? as a number or
 * null.
 */
package com.briretec.llm.assistant.main.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class IntNumberTypeAdapter : TypeAdapter<Int?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Int {
        return when (`in`.peek()) {
            JsonToken.NULL -> {
                `in`.nextNull()
                0
            }
            JsonToken.NUMBER -> `in`.nextInt()
            // "42" parses to 42; an empty string, two quote characters or non-numeric text give 0,
            // as do null and other tokens.
            JsonToken.STRING -> `in`.nextString().takeIf { it.isNotEmpty() && it != "\"\"" }?.toIntOrNull() ?: 0
            else -> {
                `in`.skipValue()
                0
            }
        }
    }
}
