/*
 * Shows a popup list of MultiSearchItem quotes, centred horizontally on an anchor view. The
 * adapter and the window are both created lazily, on first use. The build callback given to
 * BasePopupWindow installs the adapter into the RecyclerView. Tapping a row marks it selected,
 * reports its index through onSelect and then dismisses the window, which was registered with
 * onDismiss.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.shadow.ShadowDrawable

class PreciseAnswerQuotePopWindow(
    context: Context,
    val list: List<MultiSearchItem>,
    val selectIndex: Int = -1,
    val onSelect: ((Int) -> Unit)? = null,
    val onDismiss: (() -> Unit)? = null
) {

    private val mAdapter by lazy {
        val adapter = QuoteListAdapter(list, selectIndex)
        // The selection is updated before onSelect runs, and the window closes only after it, so
        // onSelect sees the popup still open.
        adapter.setOnItemClickListener { instance, view, position ->
            val adapter = instance as QuoteListAdapter
            adapter.handleSelectPosition(position)
            onSelect?.invoke(position)
            dismiss()
        }
        adapter
    }

    private val mWindow by lazy {
        BasePopupWindow(context, R.layout.lay_ah_aic_precise_answer_quote)
            .setBuildMethod{window, view ->
                ShadowDrawable.setShadowDrawable(
                    view.findViewById(R.id.cl_container),
                    context.resources.getColor(R.color.token_bg_elevated),
                    6.dp2px(), context.resources.getColor(R.color.token_shadow), 3.dp2px(), 0, 0)
                val rv = view.findViewById<RecyclerView>(R.id.rv_precise_answer_quote)
                rv.layoutManager = LinearLayoutManager(context)
                // This is where mAdapter is first created, when the build callback runs.
                rv.adapter = mAdapter
            }
            .setViewHeight(WRAP_CONTENT)
            .setOnDismissMethod(onDismiss)
    }

    fun dismiss() {
        mWindow.dismiss()
    }

    fun show(view: View, y: Int = 0) {
        mWindow.showCenterHorizontal(view, y)
    }
}
