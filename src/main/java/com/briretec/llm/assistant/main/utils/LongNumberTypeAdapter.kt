/*
 * Gson adapter that reads any JSON value into a non-null Long and writes a Long? as a number or
 * null.
 */
package com.briretec.llm.assistant.main.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class LongNumberTypeAdapter : TypeAdapter<Long?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Long?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

    @Throws(IOException::class)
    override fun read(`in`: JsonReader): Long {
        return when (`in`.peek()) {
            JsonToken.NULL -> {
                `in`.nextNull()
                0L
            }
            JsonToken.NUMBER -> `in`.nextLong()
            // "42" parses to 42L; an empty string, two quote characters or non-numeric text give
            // 0L, as do null and other tokens.
            JsonToken.STRING -> `in`.nextString().takeIf { it.isNotEmpty() && it != "\"\"" }?.toLongOrNull() ?: 0L
            else -> {
                `in`.skipValue()
                0L
            }
        }
    }
}
