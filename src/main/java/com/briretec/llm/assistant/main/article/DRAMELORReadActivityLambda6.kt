/*
 * Dispatches clicks by id: id 0 calls handleClick on the activity, and every other id casts the
 * target to Dialog and calls SendEmailBottomDialogClickHandler.dismissOnClick.
 */
package com.briretec.llm.assistant.main.article

import android.app.Dialog
import android.view.View

// Holds either a DRAMELORReadActivity (id 0) or a Dialog.
class DRAMELORReadActivityLambda6(
    private val target: Any,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> {

                val activity = target
                DRAMELORReadActivity.handleClick(activity as DRAMELORReadActivity, v)
            }
            else -> {

                val dialog = target
                SendEmailBottomDialogClickHandler.dismissOnClick(dialog as Dialog, v)
            }
        }
    }
}
