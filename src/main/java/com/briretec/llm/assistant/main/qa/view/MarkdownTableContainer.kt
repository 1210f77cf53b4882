/*
 * A FrameLayout with nullable fields for a child view, a HorizontalScrollView and a shadow view,
 * all starting as null; attaching it to a window runs only FrameLayout's own handling.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import androidx.annotation.RequiresApi

class MarkdownTableContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr){

    private var child: View? = null
    private var scrollView: HorizontalScrollView? = null
    private var shadow: View? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    private fun processShadow() {
    }

}
