package com.briretec.llm.assistant.main.utils

import android.util.ArrayMap
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

class AndroidArrayMapTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Only the ArrayMap class itself goes through AndroidArrayMapTypeAdapter. Returning null lets Gson
     * try its other factories for every other type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
        if (type.rawType == ArrayMap::class.java) AndroidArrayMapTypeAdapter() as TypeAdapter<T> else null
}
