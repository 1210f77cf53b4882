package com.briretec.llm.assistant.dx

import android.content.Context
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.briretec.ahdxcontainer.card.AHDXBaseCardView
import com.taobao.android.dinamicx.template.download.DXTemplateItem

/**
 * A DinamicX card for the llm pages: renders a template with its data through the engine named by
 * [engineIdentifier], at a given size (a size of -1 or less leaves that side to the content).
 */
abstract class AicDXCardView(context: Context) : FrameLayout(context) {

    abstract val engineIdentifier: String

    private val card = object : AHDXBaseCardView(context) {
        override fun getEngineIdentifier(): String = this@AicDXCardView.engineIdentifier
    }

    init {
        addView(card, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindData(item: DXTemplateItem?, data: JSONObject?, width: Int, height: Int) {
        card.layoutParams = card.layoutParams.apply {
            this.width = if (width > 0) width else LayoutParams.WRAP_CONTENT
            this.height = if (height > 0) height else LayoutParams.WRAP_CONTENT
        }
        card.bindData(item, data)
    }
}
