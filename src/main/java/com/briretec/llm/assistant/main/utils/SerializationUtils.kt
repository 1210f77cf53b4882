package com.briretec.llm.assistant.main.utils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.taobao.selvodor.business.GsonHelper
import com.taobao.ecoupon.network.DianApiInData

// ============== Object -> String ==============

/**
 * 注册了自定义类型适配器的 Gson 实例
 */
val _gson = GsonBuilder()
    .registerTypeAdapterFactory(AndroidArrayMapTypeAdapterFactory())
    .registerTypeAdapterFactory(AndroidXArrayMapTypeAdapterFactory())
    .registerTypeAdapterFactory(NumberTypeAdapterFactory())
    .create()

// The JVM name differs from get_gson, which is the getter of _gson.
@JvmName("gsonInstance")
fun get_gson(): Gson = _gson


/**
 * Any 类型的扩展函数，将对象转换为 JSON 字符串
 */
fun Any.toJsonString(): String {
    return _gson.toJson(this)
}

/** The same, in the function form that callers use. */
@JvmName("toJsonStringOf")
fun toJsonString(value: Any?): String = _gson.toJson(value)

// ============== String -> Object ==============


inline fun <reified T> String.toList(): List<T> {
    // This parses with GsonHelper, not _gson, so the custom adapters above do not apply.
    return GsonHelper.getInstance().parseArray(this, T::class.java)
}


/**
 * String 类型的扩展函数，将 JSON 字符串转换为对象
 *
 * @return 解析后的对象
 */
inline fun <reified T> String.toObject(): T {
    // T::class.java drops generic arguments, so generic types like List<Foo> lose their element
    // type.
    return _gson.fromJson<T>(this, T::class.java)
}



inline fun <reified T> String.toObjectOrNull(): T? {
    return try {
        // Any parse failure becomes null, as does input that Gson parses to null.
        _gson.fromJson<T>(this, T::class.java)
    } catch (e: Exception) {
        null
    }
}

fun DianApiInData.toUTString(): String {
    val str = try {
        // The object goes through Gson and then fastjson so that request-config keys can be
        // stripped, leaving only data fields.
        val jsonObj = JSON.parseObject(this.toJsonString())
        // 移除dianApiInData的syntheticParams
        jsonObj.remove("API_NAME")
        jsonObj.remove("VERSION")
        jsonObj.remove("NEED_ECODE")
        jsonObj.remove("NEED_SESSION")
        jsonObj.remove("_dataParams")
        jsonObj.remove("_useWua")
        jsonObj.remove("DATA_TYPE")
        jsonObj.remove("RAP_MOCK_PROJECT_ID")
        jsonObj.toJSONString() ?: ""
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
    // Failures and null output both become an empty string.
    return str ?: ""
}
