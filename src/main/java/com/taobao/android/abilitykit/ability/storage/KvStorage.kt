/*
 * Keeps one JSONObject per file name in memory, loaded lazily from prefixed SharedPreferences,
 * where the whole object sits as one JSON string under a single key. Reads and writes resolve key
 * paths against that object, and each successful write saves the whole string back.
 */
package com.taobao.android.abilitykit.ability.storage

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.utils.KeyPathUtils

object KvStorage {

    private val fileMap = mutableMapOf<String, JSONObject>()

    private const val FILE_PREFIX = "ability_storage_"
    private const val DATA_KEY = "data"

    @JvmStatic
    fun getLocal(ctx: Context, fileName: String, key: String): Any? {
        init(ctx, fileName)
        val jsonObject = fileMap[fileName]!!
        return KeyPathUtils.getValue(key, jsonObject)
    }

    @JvmStatic
    private fun init(ctx: Context, fileName: String) {
        // Each file is loaded once per process, and later outside changes to the preferences are
        // not re-read.
        if (fileMap.containsKey(fileName)) {
            return
        }
        var json = try {
            val pref = ctx.applicationContext.getSharedPreferences(FILE_PREFIX + fileName, Context.MODE_PRIVATE)
            // A missing string or a parse failure both start from an empty object.
            JSON.parseObject(pref.getString(DATA_KEY, null)) ?: JSONObject()
        } catch (exception: Exception) {
            JSONObject()
        }
        fileMap[fileName] = json
    }

    @JvmStatic
    fun setLocal(ctx: Context, fileName: String, key: String, value: Any?) {
        init(ctx, fileName)
        val json = fileMap[fileName]!!
        // Saves only when setValue reports a change.
        if (KeyPathUtils.setValue(key, json, value)) {
            val pref = ctx.applicationContext.getSharedPreferences(FILE_PREFIX + fileName, Context.MODE_PRIVATE)
            pref.edit().putString(DATA_KEY, json.toJSONString()).apply()
        }
    }
}
