/*
 * Gson adapter that reads loosely typed numeric JSON into a non-null Double. Null, empty or
 * unparsable strings and non-number tokens become 0.0 instead of raising an error, and writing
 * emits a number or JSON null, so a written null reads back as 0.0.
 */
package com.briretec.llm.assistant.main.utils

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class DoubleNumberTypeAdapter : TypeAdapter<Double>() {
    @Throws(IOException::class)
    override fun read(input: JsonReader): Double {
        when(input.peek()) {
            JsonToken.NULL -> {
                input.nextNull()
                return 0.0
            }
            JsonToken.STRING -> {
                val stringValue = input.nextString()
                // Covers both an empty string and a string that holds just two quote characters.
                if (stringValue.isNullOrEmpty() || stringValue == "\"\"") {
                    return 0.0
                }
                // For example, "3.5" parses to 3.5, while "abc" hits the catch and gives 0.0.
                return try {
                    stringValue.toDouble()
                } catch (e: NumberFormatException) {
                    0.0
                }
            }
            JsonToken.NUMBER -> {
                return input.nextDouble()
            }
            else -> {
                // 跳过其他类型的值
                input.skipValue()
                return 0.0
            }
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Double?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.value(value)
        }
    }

}
