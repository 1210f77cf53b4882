/*
 * Stores a value under a key in a named SharedPreferences file as a property delegate. Reads pick
 * the typed getter from the default value's runtime type, and writes pick the putter from the new
 * value's type. The key is the explicit key when one is given, otherwise the delegated property's
 * name.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SpDelegate<T>(
    private val context: Context,
    private val spName: String,
    private val defaultValue: T,
    private val key: String? = null
) : ReadWriteProperty<Any?, T> {

    /**
     * The preferences file is opened on the first read or write, not at construction.
     */
    private val sp: SharedPreferences by lazy {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val key = this.key ?: property.name
        // A default of any other type, null included, matches no branch and throws.
        @Suppress("UNCHECKED_CAST")
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is String -> sp.getString(key, defaultValue)
            is Set<*> -> sp.getStringSet(key, defaultValue as? Set<String>)
            else -> throw IllegalStateException("未知类型")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = this.key ?: property.name
        // Kotlin's apply scope configures the editor, and the trailing Editor.apply() commits
        // asynchronously.
        sp.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                is Set<*> -> putStringSet(key, value.map { it.toString() }.toHashSet())
                else -> throw IllegalStateException("Unsupported type")
            }
        }.apply()
    }
}
