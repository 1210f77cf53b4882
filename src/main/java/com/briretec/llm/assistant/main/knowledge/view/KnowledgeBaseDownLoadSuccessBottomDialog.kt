/*
 * Builds a bottom dialog saying that a PDF was uploaded to the named knowledge base, with the name
 * shown in a highlight color. The BaseDialog is configured on the first show() through the given
 * FragmentManager and is set to cancel on an outside touch.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

class KnowledgeBaseDownLoadSuccessBottomDialog(
    val context: Context,
    val knowledgeName: String,
    val fm: FragmentManager
) {
    /**
     * The lazy delegate builds and configures the dialog only once, so repeated show() calls reuse
     * the same BaseDialog instance.
     */
    private val dialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_knowledge_download_success_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { _, v ->
                if (v != null) {
                    //稍后学习
                    click(v.findViewById<TextView>(R.id.tv_careful_study)) {
                    }
                    //去阅读
                    click(v.findViewById<View>(R.id.fl_read)) {
                    }
                    // setForegroundColor follows the knowledgeName append, so the color is meant
                    // for the name and not for the fixed prefix.
                    SpanUtils.with(v.findViewById<TextView>(R.id.tv_desc))
                        .append("PDF文件已经上传至 ")
                        .append(knowledgeName)
                        .setForegroundColor(v.context.resources.getColor(R.color.ah_aic_color_50607a))
                        .create()
                }
            }
    }

    fun show() {
        dialog.show()
    }
}
