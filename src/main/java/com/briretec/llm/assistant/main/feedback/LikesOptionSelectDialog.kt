/*
 * Builds a bottom sheet the first time it is shown and lists the given options in a RecyclerView.
 * Each tap flips the selected flag on the caller's own OptionItem objects, so the choices stay on
 * those objects after the sheet closes. Submit passes the dialog and the content of every selected
 * option to onSubmit, which decides whether to dismiss. The close icon only dismisses.
 */
package com.briretec.llm.assistant.main.feedback

import android.view.Gravity
import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.recycerview.LikesOptionAdapter
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

/**
 * The dislike reasons sheet: each option a check box (a tap on the row or the box toggles it); submit hands the dialog and the
 * texts of the checked options to [onSubmit].
 */
class LikesOptionSelectDialog(
    private val fm: FragmentManager,
    private val options: List<OptionItem>,
    private val onSubmit: (BaseDialog?, List<String>) -> Unit
) {

    /**
     * Lazy, so the sheet and its build callback are created on the first show() of this instance
     * and reused after that.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.dialog_likes_option_select)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { _, view ->
                if (view != null) {
                    // The adapter gets a copy of the list that holds the same OptionItem objects,
                    // so flipping options[position].selected changes what the adapter binds at
                    // that position.
                    val adapter = LikesOptionAdapter(options.toMutableList())
                    // notifyItemChanged rebinds only the tapped row, so its box redraws with the
                    // new flag.
                    val toggle = { position: Int ->
                        options[position].selected = !options[position].selected
                        adapter.notifyItemChanged(position)
                    }
                    adapter.setOnItemClickListener { _, _, position -> toggle(position) }
                    adapter.addOnItemChildClickListener(R.id.item_likes_option) { _, _, position -> toggle(position) }
                    val list = view.findViewById<RecyclerView>(R.id.rv_likes_option)
                    list.layoutManager = LinearLayoutManager(view.context)
                    list.adapter = adapter
                    view.findViewById<View>(R.id.iv_close).click { dialog.dismiss() }
                    // Submit does not dismiss by itself. With nothing checked, onSubmit receives
                    // an empty list.
                    view.findViewById<View>(R.id.tv_likes_option_submit).click {
                        onSubmit(dialog, options.filter { it.selected }.map { it.content })
                    }
                }
            }
    }

    fun show() {
        dialog.show()
    }
}
