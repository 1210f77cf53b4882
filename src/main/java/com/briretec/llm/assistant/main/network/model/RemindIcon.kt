/*
 * Holds optional string fields for remind icons, images and routing; every field defaults to null,
 * so callers must check each one before use.
 */
package com.briretec.llm.assistant.main.network.model

data class RemindIcon(
    val icon: String? = null,
    val activity_tips_lottie_v1: String? = null,
    val activity_tips_img: String? = null,
    val auth_activity_img: String? = null,
    val router_app: String? = null,
    val login_send_equity_imag_v1: String? = null,
)
