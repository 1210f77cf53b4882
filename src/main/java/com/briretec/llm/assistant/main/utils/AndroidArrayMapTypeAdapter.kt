/*
 * Converts JSON objects to and from android.util.ArrayMap<String, Any?> for Gson, keeping values
 * untyped. read and readValue recurse through the tree, turning nested objects into ArrayMap and
 * arrays into MutableList; write and writeValue walk the same shapes back out. A top-level JSON
 * null maps to a null map, and a null map is written as JSON null.
 */
package com.briretec.llm.assistant.main.utils

import android.util.ArrayMap
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class AndroidArrayMapTypeAdapter : TypeAdapter<ArrayMap<String, Any?>?>() {
    private fun readValue(input: JsonReader): Any? {
        return when (input.peek()) {
            JsonToken.STRING -> input.nextString()
            // Numbers are read as text and narrowed to the smallest type that parses: "42" becomes
            // Int, "3000000000" overflows Int and becomes Long, and "1.5" fails both and becomes
            // Double. Text that none of them parse stays a String.
            JsonToken.NUMBER -> {
                val stringValue = input.nextString()
                try {
                    stringValue.toInt()
                } catch (e: NumberFormatException) {
                    try {
                        stringValue.toLong()
                    } catch (e2: NumberFormatException) {
                        try {
                            stringValue.toDouble()
                        } catch (e3: NumberFormatException) {
                            stringValue
                        }
                    }
                }
            }

            JsonToken.BOOLEAN -> input.nextBoolean()
            JsonToken.NULL -> {
                input.nextNull()
                null
            }

            JsonToken.BEGIN_OBJECT -> {
                val map = ArrayMap<String, Any?>()
                input.beginObject()
                while (input.hasNext()) {
                    // Assigning by key means a name repeated in one object keeps only its last
                    // value.
                    map[input.nextName()] = readValue(input)
                }
                input.endObject();
                map
            }

            JsonToken.BEGIN_ARRAY -> {
                val list = mutableListOf<Any?>()
                input.beginArray()
                while (input.hasNext()) {
                    list.add(readValue(input))
                }
                input.endArray()
                list
            }

            else -> input.nextString()
        }
    }

    private fun writeValue(out: JsonWriter, value: Any?) {
        when (value) {
            null -> out.nullValue()
            is String -> out.value(value)
            is Number -> out.value(value)
            is Boolean -> out.value(value)
            is ArrayMap<*, *> -> {
                // Only an android.util.ArrayMap reaches this branch; any other Map type is written
                // as a string by the toString branch.
                out.beginObject()
                @Suppress("UNCHECKED_CAST")
                val map = value as ArrayMap<String, Any?>
                // Walking by index with keyAt and valueAt follows the map's internal storage
                // order, which need not match the order of the original JSON.
                for (i in 0 until map.size) {
                    out.name(map.keyAt(i))
                    writeValue(out, map.valueAt(i))
                }
                out.endObject()
            }

            is List<*> -> {
                out.beginArray()
                value.forEach { writeValue(out, it) }
                out.endArray()
            }

            else -> out.value(value.toString())
        }
    }

    override fun read(input: JsonReader): ArrayMap<String, Any?>? {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull();
            return null;
        }
        return ArrayMap<String, Any?>().apply {
            // beginObject needs the next token to open an object, so a top-level array or
            // primitive makes Gson throw instead of returning a map.
            input.beginObject()
            while (input.hasNext()) {
                put(input.nextName(), readValue(input))
            }
            input.endObject()
        }
    }

    override fun write(out: JsonWriter, value: ArrayMap<String, Any?>?) {
        if (value == null) {
            out.nullValue()
        } else {
            out.beginObject()
            for (i in 0 until value.size) {
                val key = value.keyAt(i)
                val itemValue = value.valueAt(i)
                out.name(key)
                writeValue(out, itemValue)
            }
            out.endObject()
        }
    }
}
