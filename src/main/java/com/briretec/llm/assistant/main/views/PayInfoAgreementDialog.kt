/*
 * Shows a centred payment-info agreement dialog and reports the user's choice through listener.
 * The BaseDialog is configured lazily, so it is built the first time show is called. Touching
 * outside does not cancel it. Its build callback wires three labels in the inflated layout. One
 * opens the terms page through AHRouter and leaves the dialog up. The other two dismiss the dialog
 * and then call listener, with false for cancel and true for confirm.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.router.core.AHRouter

class PayInfoAgreementDialog(
    val context: Context,
    val fm: FragmentManager,
    val listener: (Boolean) -> Unit
) {
    /**
     * Held lazily, so one configured instance is reused by every later show call.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_pay_info_agreement)
            .setCanceledOnTouchOutside(false)
            .setGravity(Gravity.CENTER)
            .setBuildMethod{ dialog, view ->
                view?.let {
                    it.findViewById<TextView>(R.id.tv_service_agree).apply {
                        click {
                            AHRouter.open(context, "https://terms.example/legal-agreement/product-protocol.html?hideNaviBarRightItem=1")
                        }
                    }
                    it.findViewById<TextView>(R.id.tv_cancel).apply {
                        click {
                            // Dismissal comes first, so listener runs once the dismiss call has
                            // been made.
                            dialog!!.dismiss()
                            listener.invoke(false)
                        }
                    }
                    it.findViewById<TextView>(R.id.tv_sure).apply {
                        click {
                            dialog!!.dismiss()
                            listener.invoke(true)
                        }
                    }
                }
            }
    }

    /**
     * The first call also triggers the lazy construction above.
     */
    fun show() = dialog.show()
}
