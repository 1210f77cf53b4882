/*
 * Serializable response wrapping the returned remind items; result defaults to null, so readers
 * must null-check it.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class RemindGetOutData (
    /**
     * 小助手提醒事件
     */
    val result: List<RemindItem>? = null
): IMTOPDataObject,Serializable
