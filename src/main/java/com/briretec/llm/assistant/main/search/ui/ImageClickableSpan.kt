/*
 * Wraps a click callback in a ClickableSpan that also exposes a Drawable; any click runs the
 * callback and ignores the clicked view.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.style.ClickableSpan
import android.view.View

// 自定义ClickableSpan处理图片点击
class ImageClickableSpan(
    private val context: Context,
    val drawable: Drawable,
    private val onClick: () -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClick.invoke()
    }
}
