/*
 * Shows the pop-up content as a full-size view added to the activity's content area, and catches
 * the back key while it is shown. Releasing back starts the animated dismiss. doDismiss then
 * removes the view, stops the key hook and calls doOnDismiss to unregister and notify. If the
 * Context is not an Activity, nothing is added or hooked.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams
import com.taobao.android.abilitykit.utils.KeyHooker

class AKPopViewPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext> : AKBasePopPresenter<PARAMS, CONTEXT>(){
    var mHooker: KeyHooker? = null
    var mContainerView: View? = null

    override fun doDismiss() {
        val contentView = mContainerView
        if (contentView != null) {
            val parent = contentView.parent
            if (parent is ViewGroup) {
                parent.removeView(contentView)
            }
        }

        val hooker = mHooker
        // Stopping the hook hands back-key handling back to the window. doOnDismiss runs even if
        // the view was never added.
        hooker?.stop()

        doOnDismiss()
    }

    override fun doShow(
        container: View,
        viewRoot: View?,
        viewAttachTo: View?,
        listener: IAKPopPresenter.IAkPopDismissListener
    ) {
        val activity = mContext
        if (activity is Activity) {
            mContainerView = container
            // The container covers the whole content area.
            activity.addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val hooker = KeyHooker(activity.window, object : KeyHooker.IKeyListener {
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    var intercept = false
                    // Consume the back key; dismiss once it is released
                    if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                        intercept = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            // The down event is consumed as well, so the window never sees either
                            // half of the back press.
                            dismiss(null, true)
                        }
                    }
                    return intercept
                }
            })
            hooker.startListening()
            this.mHooker = hooker
        }
    }
}
