/*
 * Response with general and department filter condition lists, both nullable and null by default,
 * so callers should handle an absent list.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class FastScreenConditionOutData(
    val conditions: List<ScreenInnerOutData>? = null,  // 筛选项列表
    val departConditions: List<ScreenInnerOutData>? = null,  // 科室筛选项列表
) : IMTOPDataObject, Serializable
