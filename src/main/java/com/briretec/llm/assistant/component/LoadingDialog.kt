/*
 * A title-less dialog that shows a LoadingView centred on a transparent, lightly dimmed window.
 * Tapping outside never cancels it, and back-key cancel is allowed only when cancelable is true.
 * show and dismiss also toggle the view's visibility, which is what starts and stops its
 * animation.
 */
package com.briretec.llm.assistant.component

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

class LoadingDialog(
    context: Context,
    private val cancelable: Boolean = false,
    private val focusable: Boolean = false
) : Dialog(context) {

    private val loadingView = LoadingView(context)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(
            loadingView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)

        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0.3f)
            setGravity(Gravity.CENTER)
            // Unless focusable is requested, FLAG_NOT_FOCUSABLE stops the window from taking input
            // focus, so key input goes to the window behind it.
            if (!focusable) {
                setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
            }
        }
    }

    override fun dismiss() {
        // The view is hidden before the window goes, so the animation stops first. In show, it is
        // made visible only after the window is up.
        loadingView.visibility = View.GONE
        super.dismiss()
    }

    override fun show() {
        super.show()
        loadingView.visibility = View.VISIBLE
    }
}
