/*
 * Shows the share items as a horizontal row in a bottom-anchored, immersive dialog that closes on
 * an outside touch; tapping an item closes the dialog and then runs that item's action, while the
 * close view only closes it.
 */
package com.briretec.llm.assistant.main.share

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.base.BaseDialog

class ShareBottomDialog(
    context: Context,
    private val items: List<ShareMenuItem>,
    val fm: FragmentManager
) {

    /**
     * Lazy, so the dialog is configured on the first show() and the same instance is reused by
     * later calls.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.dialog_share_bottom)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setImmersive(true)
            .setBuildMethod { dialogView, view ->
                if (view != null) {
                    val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    // Dismissal comes before item.action(), so an action that opens another dialog
                    // or screen does so after this one has started closing.
                    recyclerView.adapter = ShareAdapter(items.toMutableList()) { item ->
                        dialogView?.dismiss()
                        item.action()
                    }
                    recyclerView.post {
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                    val closeButton = view.findViewById<TextView>(R.id.iv_close)
                    closeButton.setOnClickListener {
                        dialogView?.dismiss()
                    }
                }
            }
    }

    fun show() {
        dialog.show()
    }
}
