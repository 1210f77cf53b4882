/*
 * Shows a bottom-anchored, full-width dialog that displays the copied text and offers two exits:
 * the close icon only dismisses, while the go-to-WeChat button runs the caller's callback and then
 * dismisses. Window setup is split between construction and onCreate, and the layout size is
 * applied after the content view exists.
 */
package com.briretec.llm.assistant.main.share

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click

/**
 * 微信分享引导弹窗
 */
class WechatShareDialog(
    context: Context,
    private val copiedContent: String,
    private val onGoToWechatClick: () -> Unit
) : Dialog(context) {

    init {
        // Runs in the constructor, so the title feature is requested before onCreate calls
        // setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_wechat_share)

        // 设置弹窗样式：底部弹出，全屏宽度
        window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimation)
        }

        // 设置内容
        findViewById<TextView>(R.id.tvCopiedContent)?.text = copiedContent

        // 关闭按钮
        findViewById<View>(R.id.iv_close).click {
            dismiss()
        }

        // 去微信按钮
        findViewById<View>(R.id.btnGoToWechat)?.setOnClickListener {
            onGoToWechatClick()
            dismiss()
        }

    }
}
