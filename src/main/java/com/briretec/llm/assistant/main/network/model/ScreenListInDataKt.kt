/*
 * Converts between a JSON string and a list of ScreenListInData through the shared GsonHelper
 * instance.
 */
@file:JvmName("ScreenListInDataKt")

package com.briretec.llm.assistant.main.network.model

import com.taobao.selvodor.business.GsonHelper

/**
 * Returns null for null, empty or blank input, and also when parsing throws any exception.
 */
fun String?.toConditionList(): List<ScreenListInData>? {
    return if (this.isNullOrBlank()) {
        null
    } else {
        try {
            GsonHelper.getInstance()
                .parseArray(this, ScreenListInData::class.java)
        } catch (e: Exception) {
            null
        }
    }
}

/**
 * Serializes the list back to JSON with the same helper.
 */
fun List<ScreenListInData>.toConditionString(): String {
    return GsonHelper.getInstance().toJson(this)
}
