/*
 * Describes one button: only id must be passed, every other property defaults to null, and
 * downLoadType defaults to 0.
 */
package com.briretec.llm.assistant.main.article

class JsButton(
        val id: String?,
        val title: String? = null,
        val icon: String? = null,
        val iconRes: Int? = null,
        val iconFontRes: Int? = null,
        val iconWidthRatio: Float? = null,
        val tag: String? = null,
        val tagRes: Int? = null,
        val downLoadType: Int = 0
)
