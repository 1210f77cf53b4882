/*
 * Gives Gson its own adapters for Float, Int, Long and Double, both primitive and boxed. For any
 * other type it returns null, so Gson asks its next factory. Each call builds a new adapter
 * instance.
 */
package com.briretec.llm.assistant.main.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

class NumberTypeAdapterFactory : TypeAdapterFactory {
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        val rawType: Class<in T> = type.rawType
        return when (rawType) {
            java.lang.Float.TYPE, java.lang.Float::class.java -> {
                FloatNumberTypeAdapter() as TypeAdapter<T>
            }
            java.lang.Integer.TYPE, java.lang.Integer::class.java -> {
                IntNumberTypeAdapter() as TypeAdapter<T>
            }

            java.lang.Long.TYPE, java.lang.Long::class.java -> {
                LongNumberTypeAdapter() as TypeAdapter<T>
            }
            java.lang.Double.TYPE, java.lang.Double::class.java -> {
                DoubleNumberTypeAdapter() as TypeAdapter<T>
            }
            else -> {
                null
            }
        }
    }

}
