/*
 * Gson adapter that reads loosely typed numeric JSON into a non-null Float. Null, empty or
 * unparsable strings and non-number tokens read as 0f, and writing emits a number or JSON null, so
 * a written null reads back as 0f.
 */
package com.briretec.llm.assistant.main.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class FloatNumberTypeAdapter : TypeAdapter<Float>() {
    @Throws(IOException::class)
    override fun read(input: JsonReader): Float {
        when(input.peek()) {
            JsonToken.NULL -> {
                input.nextNull()
                return 0f
            }
            JsonToken.STRING -> {
                val stringValue = input.nextString()
                if (stringValue.isNullOrEmpty() || stringValue == "\"\"") {
                    return 0f
                }
                // For example, "2.5" gives 2.5f, while "x" hits the catch and gives 0f.
                return try {
                    stringValue.toFloat()
                } catch (e: NumberFormatException) {
                    0f
                }
            }
            JsonToken.NUMBER -> {
                // The value is read as a double and then narrowed, so it rounds to the nearest
                // float and becomes infinity beyond Float's range.
                return input.nextDouble().toFloat()
            }
            else -> {
                // 跳过其他类型的值
                input.skipValue()
                return 0f
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Float?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

}
