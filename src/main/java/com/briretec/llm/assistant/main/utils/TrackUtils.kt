/*
 * Sends analytics hits through the UTAnalytics default tracker. Each builder overload fills a
 * fresh map through its lambda and passes it to the matching map overload. The map overload then
 * sets user_id to the cached doctor id, or to an empty string when there is none, and adds the spm
 * key where that event kind uses one. It then sends a UTOriginalCustomHitBuilder hit with that
 * kind's fixed event id. The Context extensions read the page name and track parameters from a
 * BaseActivity and return empty values for any other Context.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.ut.mini.UTAnalytics
import com.ut.mini.internal.UTOriginalCustomHitBuilder

const val UT_KEYWORD = "keyword"
const val UT_SESSION_ID = "session_id"
const val UT_MSG_ID = "message_id"
const val UT_SOURCE = "source"
const val UT_QUESTION_ID = "question_id"

fun Context.getPageName(): String {
    // Any other Context yields an empty page name, so callers must accept "" as a page.
    return if (this is BaseActivity<*, *>) {
        this.pageName()
    } else {
        ""
    }
}

fun Context.getPageTrackParams(): MutableMap<String, String> {
    return if (this is BaseActivity<*, *>) {
        // Null values are dropped, so trackParams {a=1, b=null} yields a new map {a=1}.
        this.trackParams.filterValues { it != null }.mapValues { it.value!! }.toMutableMap()
    } else mutableMapOf()
}

fun trackClicked(page: String,
                 arg1: String,
                 arg2: String? = null,
                 arg3: String? = null,
                 spm: String,
                 params: MutableMap<String, String>? = null) {

    // A caller's map is written into rather than copied, so user_id and spm-cnt remain in it after
    // the call.
    val map = params ?: mutableMapOf()
    val doctorId = DoctorInfoCacheManager.getInstance().userId ?: ""
    map["user_id"] = doctorId
    map["spm-cnt"] = spm
    // eventId = 2101
    val builder = UTOriginalCustomHitBuilder(page, 2101, arg1, arg2,
        arg3, map)
    UTAnalytics.getInstance().defaultTracker.send(builder.build())
    logv("page:$page, arg1:$arg1, arg2:$arg2, arg3:$arg3, params:$map", "tracker")

    // This runs after send, so only the next page's hits carry spm-url, not this click.
    UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(hashMapOf("spm-url" to spm))
}

fun trackClicked(page: String,
                 arg1: String,
                 arg2: String? = null,
                 arg3: String? = null,
                 spm: String,
                 paramsBuilder: MutableMap<String, String>.() -> Unit) {

    val map = mutableMapOf<String, String>()
    paramsBuilder.invoke(map)
    trackClicked(page, arg1, arg2, arg3, spm, map)
}


/** A click with its parameters given as a map, as the download and translation tips send them. */
fun trackClick(page: String, arg1: String, spm: String, params: Map<String, String?> = emptyMap()) {
    // Null values are removed first, so {from=tip, lang=null} is sent as {from=tip} plus user_id
    // and spm-cnt.
    trackClicked(page, arg1, spm = spm, params = params.filterValues { it != null }.mapValues { it.value!! }.toMutableMap())
}

fun trackExposure(page: String,
                 arg1: String,
                 arg2: String? = null,
                 arg3: String? = null,
                 spm: String,
                 params: MutableMap<String, String>? = null) {

    val map = params ?: mutableMapOf()
    val doctorId = DoctorInfoCacheManager.getInstance().userId ?: ""
    map["user_id"] = doctorId
    // Exposures put the spm under "spm", while clicks use "spm-cnt".
    map["spm"] = spm
    // eventId = 2201
    val builder = UTOriginalCustomHitBuilder(page, 2201, arg1, arg2,
        arg3, map)
    UTAnalytics.getInstance().defaultTracker.send(builder.build())
}

fun trackExposure(page: String,
                  arg1: String,
                  arg2: String? = null,
                  arg3: String? = null,
                  spm: String,
                  paramsBuilder: MutableMap<String, String>.() -> Unit) {

    val map = mutableMapOf<String, String>()
    paramsBuilder.invoke(map)
    trackExposure(page, arg1, arg2, arg3, spm, map)
}

/**
 * arg1 defaults to the page, so trackPageAppear("home") sends arg1 "home".
 */
fun trackPageAppear(page: String,
                    arg1: String = page,
                    arg2: String? = null,
                    arg3: String? = null,
                    params: MutableMap<String, String>? = null) {
    val map = params ?: mutableMapOf()
    val doctorId = DoctorInfoCacheManager.getInstance().userId ?: ""
    map["user_id"] = doctorId
    // eventId = 2001
    val builder = UTOriginalCustomHitBuilder(page, 2001, arg1, arg2,
        arg3, map)
    UTAnalytics.getInstance().defaultTracker.send(builder.build())
}

fun trackPageAppear(page: String,
                    arg1: String = page,
                    arg2: String? = null,
                    arg3: String? = null,
                    paramsBuilder: MutableMap<String, String>.() -> Unit) {
    val map = mutableMapOf<String, String>()
    paramsBuilder.invoke(map)
    trackPageAppear(page, arg1, arg2, arg3, map)
}

fun trackCustom(page: String, arg1: String, arg2: String? = null, arg3: String? = null, params: MutableMap<String, String>? = null) {
    // Unlike the other kinds, no user_id is added, and params is passed on even when null.
    val builder = UTOriginalCustomHitBuilder(page, 19999, arg1, arg2, arg3, params)
    UTAnalytics.getInstance().defaultTracker.send(builder.build())
}

fun trackCustom(page: String,
                arg1: String, arg2: String? = null,
                paramsBuilder: MutableMap<String, String>.() -> Unit) {
    val map = mutableMapOf<String, String>()
    paramsBuilder.invoke(map)
    // arg3 is passed as "" rather than null.
    trackCustom(page, arg1, arg2, "", map)
}
