package com.briretec.llm.assistant.main.network.model

/**
 * 小提示attribute对象
 */
data class RemindAttribute(
    val app: RemindMediaItem? = null,
    val config_url: String? = null,
    val config_question: String? = null,
    val icon: String? = null,
    val img: String? = null,
    val w_h_ratio: String? = null,
    val state: String? = null,
    val remindDesc2: String? = null,
    val remindDesc1: String? = null,
    val remindDesc3: String? = null,
    val router: String? = null,
    val alertDesc: String? = null,
    val alertTitle: String? = null,
    val qaInputHint: String? = null,
    val alertButtonName: String? = null,
    val sceneHint: String? = null,
    val icons: List<String>? = null,
    val channelTips: String? = null,
    val query: String? = null,
)
