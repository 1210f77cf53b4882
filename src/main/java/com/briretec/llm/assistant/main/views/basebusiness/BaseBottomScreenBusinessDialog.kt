/*
 * Builds a single-level bottom filter dialog whose item views come from an adapter. setAdapter
 * creates every item view up front. The BaseDialog is created lazily on first show, and its build
 * callback adds those views to the container and wires the buttons to the adapter. Reset clears
 * the adapter's selection and calls the cancel callback, while confirm passes the selection to the
 * sure callback and dismisses, so setAdapter must come before show.
 */
package com.briretec.llm.assistant.main.views.basebusiness

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.views.base.BaseDialog

//这是一个只有一级页面的简单筛选框
class BaseBottomScreenBusinessDialog<T>(val context: Context, val fm: FragmentManager) {
    private var sureClickMethod: ((List<T>?) -> Unit)? = null //如果传入了adapter，selectData会返回选中的数据
    private var cancelClickMethod: (() -> Unit)? = null
    @Suppress("UNCHECKED_CAST")
    private val dialog: BaseDialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.jk_lay_search_screen_bottom_one_layer)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialogV2, view ->
                val container = view!!.findViewById<LinearLayout>(R.id.ll_add_lay)
                val reset = view.findViewById<TextView>(R.id.tv_reset)
                val sure = view.findViewById<TextView>(R.id.tv_sure)

                val close = view.findViewById<TextView>(R.id.iv_close)!!
                expandTouchView(close, dp2px(15))
                close.click { dialogV2?.dismiss()}

                //添加view
                mViewList.forEach {
                    container.addView(it)
                }
                //为按钮添加事件
                reset.setOnClickListener {
                    // Reset itself does not dismiss the dialog.
                    mAdapter?.clearSelectData()
                    cancelClickMethod?.invoke()
                }

                sure.setOnClickListener {
                    // The cast checks only that the result is a List, not its element types; it is
                    // null when no adapter is set.
                    sureClickMethod?.invoke(mAdapter?.selectData() as? List<T>)
                    dialogV2?.dismiss()
                }
            }
    }

    private val mViewList = arrayListOf<View>()
    private var mAdapter: BaseDialogOrPopupAdapter? = null

    fun setAdapter(adapter: BaseDialogOrPopupAdapter): BaseBottomScreenBusinessDialog<T> {
        // Only one adapter is allowed; a second call throws.
        if (mAdapter != null) throw RuntimeException("已经设置了adapter")
        mAdapter = adapter
        (0 until adapter.getItemCount()).forEach {
            mViewList.add(adapter.bingView(it))
        }
        return this
    }

    fun setCancelClick(cancelClick: () -> Unit): BaseBottomScreenBusinessDialog<T> {
        cancelClickMethod = cancelClick
        return this
    }

    fun setSureClick(sureClick: (List<T>?) -> Unit): BaseBottomScreenBusinessDialog<T> {
        sureClickMethod = sureClick
        return this
    }

    fun show() {
        dialog.show()
    }
}
