package com.briretec.llm.assistant.main.feedback

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.recycerview.LikesOptionAdapter
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

/**
 * Bottom sheet of "dislike" reasons: each option toggles; submit hands the dialog and the chosen
 * options' texts to the caller, who dismisses it.
 */
class LikesOptionSelectDialog(
    private val fm: FragmentManager,
    private val options: MutableList<OptionItem>,
    private val onSubmit: (Dialog?, List<String>) -> Unit
) {
    fun show() {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_likes_option_select_dialog)
            .setWindowSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialog, view ->
                val adapter = LikesOptionAdapter(options)
                adapter.setOnItemClickListener { _, _, position ->
                    options[position].selected = !options[position].selected
                    adapter.notifyItemChanged(position)
                }
                view?.findViewById<RecyclerView>(R.id.rv_likes_option)?.apply {
                    layoutManager = LinearLayoutManager(context)
                    this.adapter = adapter
                }
                view?.findViewById<TextView>(R.id.tv_likes_option_submit).click {
                    onSubmit(dialog, options.filter { it.selected }.map { it.content })
                }
            }
            .show()
    }
}
