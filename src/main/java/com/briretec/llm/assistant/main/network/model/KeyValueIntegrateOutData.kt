/*
 * Describes a titled block of key-value rows, with optional binding, type and rule data for VERIFY
 * or MSG requests. The dataList default creates a new ArrayList for each instance, so instances
 * never share rows. maxShow defaults to 8, so 9 rows would be wrapped in a MoreView.
 */
package com.briretec.llm.assistant.main.network.model

import java.util.ArrayList

class KeyValueIntegrateOutData(
    /**
     * 左侧标题
     */
    val titleName: String,
    /**
     * 右侧标题
     */
    val titleValue: String = "",
    /**
     * 数据源
     */
    val dataList: ArrayList<KeyValueItemData> = ArrayList(),
    /**
     * 展示相关数据
     */
    val dataInfo: String = "",
    /**
     * 如果dataList长度大于这个值，则用MoreView包裹dataList并进行展示
     */
    val maxShow: Int = 8,
    val requestBinding: RequestBindingData? = null,
    /**
     * 请求binding类型 VERIFY MSG
     */
    val type: String = "",
    /**
     * VERIFY类型的认证信息
     */
    val rule: RuleData? = null,
    /**
     * key标识
     */
    val key: String? = null
)
