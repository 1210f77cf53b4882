/*
 * Shows the pop-up content in a focusable, full-screen PopupWindow. It appears as a drop-down
 * under viewAttachTo, or otherwise at the top-left of the activity's decor view or the given root
 * view. The window's own dismiss listener forwards to the listener from show, so a dismissal of
 * the window, however it starts, unregisters the pop-up and notifies. If showing throws, the
 * window is discarded and a non-animated dismiss runs.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.os.Handler
import android.os.Looper
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams

class AKPopWindowPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext> :
    AKBasePopPresenter<PARAMS, CONTEXT>() {

    private var mPopupWindow: PopupWindow? = null

    override fun doDismiss() {
        val popupWindow = mPopupWindow
        if (popupWindow != null) {
            // A window that is not showing is dismissed on a later main-thread turn, reading
            // mPopupWindow again at that time.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        mPopupWindow?.dismiss()
                    }
                })
            }
        }
    }

    override fun doShow(
        container: View,
        viewRoot: View?,
        viewAttachTo: View?,
        listener: IAKPopPresenter.IAkPopDismissListener
    ) {
        val popup = PopupWindow(mContext)
        // Focusable so the window takes key input.
        popup.setFocusable(true)
        popup.setOutsideTouchable(true)
        popup.setBackgroundDrawable(null)
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // The container is wrapped in a FrameLayout so that it gets MATCH_PARENT layout params
        // inside the window.
        val parentView = FrameLayout(mContext)
        parentView.addView(container, params)
        popup.setContentView(parentView)
        popup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                listener.onDismiss(null)
            }
        })

        try {
            if (viewAttachTo != null) {
                popup.showAsDropDown(viewAttachTo)
            } else {
                // Prefer the activity's decor view as the parent
                var parent = viewRoot
                if (mContext is Activity) {
                    val window = (mContext as Activity).window
                    if (window != null) {
                        val view = window.decorView
                        if (view != null) {
                            parent = view
                        }
                    }
                }
                popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0)
            }
        } catch (e: Exception) {
            // Clearing mPopupWindow first leaves the following doDismiss with no window to close.
            mPopupWindow = null
            dismiss(null, false)
            return
        }
        // Stored only after showing succeeds, so doDismiss acts only on a window that was shown.
        mPopupWindow = popup
    }

    companion object {
        private const val TAG = "AKPopMgr"
    }
}
