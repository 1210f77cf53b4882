/*
 * Holds string helpers for building and inspecting URL query parameters. appendParam2Url adds one
 * parameter, bundleToUrlParams joins a Bundle's string values, and hasParam and hasParams test
 * whether a parameter name is present. None of them URL-encode keys or values.
 */
package com.briretec.llm.assistant.main.utils

import android.net.Uri
import android.os.Bundle

/**
 * A null or empty key leaves url unchanged, and a null value is written as "null". For example,
 * ("a.com?x=1", "y", "2") gives "a.com?x=1&y=2".
 */
fun appendParam2Url(url: String, key: String?, value: String?) : String{
    var newUrl = url
    key?.let {
        if (it.isNotEmpty()){
            // An empty url yields a bare "key=value" with no "?".
            if (newUrl.isEmpty()){
                newUrl = "$key=$value"
            }else if (!newUrl.contains("?$key=") && !newUrl.contains("&$key=")){
                newUrl = if (newUrl.contains("?")){
                    "$newUrl&${key}=${value}"
                }else{
                    "$newUrl?${key}=${value}"
                }
            }
        }
    }
    return newUrl
}

/**
 * Keys "originUri" and "ossKey" are skipped, and getString gives null for non-String values, so
 * those entries are dropped as well.
 */
fun bundleToUrlParams(bundle: Bundle?) : String{
    val sb = StringBuffer()
    bundle?. apply {
        keySet().forEach {
            if (it == "originUri" || it == "ossKey") {

            } else {
                getString(it) ?.let { value ->
                    if (sb.isNotEmpty()) {
                        sb.append("&")
                    }
                    sb.append(it)
                    sb.append("=")
                    sb.append(value)
                }
            }
        }
    }
    return sb.toString()
}



fun Uri.hasParam(key: String): Boolean {
    return queryParameterNames.contains(key)
}

fun String.hasParams(key: String): Boolean {
    // hasParams parses the whole string as a Uri, so only names in its query part are found.
    val uri = Uri.parse(this)
    return uri.hasParam(key)
}
