package com.briretec.llm.assistant.main.share

/**
 * Equality includes action, which compares by instance, so items with equal fields but separate
 * lambdas are not equal. isEnable is mutable after creation.
 */
data class ShareMenuItem(
    val id: Int,
    val title: String,
    val icon: Int = 0,
    val action: () -> Unit,
    var isEnable: Boolean = true,  // 是否启用
    val iconFontRes: Int? = null,
    val iconTintColorRes: Int? = null
) {
    /** The share sheets' form: an icon-font glyph ([icon], a string) with an optional tint ([iconColor]). */
    constructor(id: Int, desc: String, icon: Int, action: () -> Unit, isEnable: Boolean = true, iconColor: Int? = null) :
        this(id, desc, 0, action, isEnable, icon, iconColor)
}
