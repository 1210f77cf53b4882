/*
 * Shows a centered confirmation dialog whose title, subtitle, confirm text, confirm background and
 * text color, optional secondary button and optional list of lines all come from constructor
 * parameters. The BaseDialog behind it is created lazily on the first call to show or dismiss. Its
 * build callback fills the inflated layout, reading the property values as they are at that
 * moment. Tapping confirm closes the dialog and then runs submitMethod, while the close icon, the
 * secondary button and outside touches only close it. Every dismissal forwards to whatever
 * callback setDismissMethod last stored.
 */
package com.briretec.llm.assistant.main.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * Silences the lint warning for the non-compat Resources.getDrawable call that sets the confirm
 * button background.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class SureCenterDialog(
    private val fm: FragmentManager,
    var title: String = "删除选中的1条记录？",
    var subTitle: String = "删除后记录无法恢复",
    var submitDesc: String = "删除",
    val isShowNext: Boolean = false,
    val list: List<String> = listOf(),
    val submitBg: Int = R.drawable.ah_aic_gradient_sure_corner24,
    val submitTextColor: Int = Color.parseColor("#ffffff"),
    val cancelDesc: String = "下次再说",
    submitMethod: (() -> Unit)? = null
) {

    /**
     * Kept apart from the dialog so it can be set before or after the dialog is built; the dismiss
     * lambda reads it each time it fires, and null means nothing runs.
     */
    private var mDismissMethod: (() -> Unit)? = null

    /**
     * Lazy, so it is only created when the build callback finds a non-empty list; each string in
     * list becomes one row.
     */
    private val mAdapter by lazy {
        object :
            BaseQuickAdapter<String, ItemSureRemindViewHolder>(list) {
            override fun onBindViewHolder(
                holder: ItemSureRemindViewHolder,
                position: Int,
                item: String?
            ) {
                holder.tvDesc.text = item
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): ItemSureRemindViewHolder {
                return ItemSureRemindViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.lay_ah_aic_sure_remind_item, parent, false)
                )
            }
        }
    }

    /**
     * The default constructor argument looks up tv_desc once per holder, so binding a recycled row
     * only sets its text.
     */
    class ItemSureRemindViewHolder(
        view: View,
        val tvDesc: TextView = view.findViewById<TextView>(R.id.tv_desc)
    ) : RecyclerView.ViewHolder(view)

    private val dialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_sure_center)
            .setCanceledOnTouchOutside(true).setGravity(Gravity.CENTER).setDismissMethod {
                mDismissMethod?.invoke()
            }.setBuildMethod { dialog, view ->
                view?.apply {
                    findViewById<TextView>(R.id.tv_title).text = title
                    findViewById<TextView>(R.id.tv_subtitle).text = subTitle
                    // Unlike the other buttons, this one takes its background drawable and text
                    // color from constructor values instead of keeping the layout's own styling.
                    findViewById<TextView>(R.id.tv_sure).let {
                        it.text = submitDesc
                        it.background = it.context.resources.getDrawable(submitBg)
                        it.setTextColor(submitTextColor)
                        // The dialog is dismissed first and the caller's action runs afterwards;
                        // with no submitMethod the button just closes the dialog.
                        it.click {
                            dialog?.dismiss()
                            submitMethod?.invoke()
                        }
                    }
                    findViewById<View>(R.id.iv_close).click {
                        dialog?.dismiss()
                    }
                    findViewById<TextView>(R.id.tv_next_operation).let {
                        it.text = cancelDesc
                        it.click {
                            dialog?.dismiss()
                        }
                        // isShowNext only switches visibility; the text and the click handler are
                        // attached either way.
                        if (isShowNext) {
                            it.visibility = View.VISIBLE
                        } else {
                            it.visibility = View.GONE
                        }
                    }
                    findViewById<RecyclerView>(R.id.rv_list).let {
                        // An empty list hides the RecyclerView without setting a layout manager or
                        // adapter, so mAdapter is never created.
                        if (list.isEmpty()) {
                            it.visibility = View.GONE
                        } else {
                            it.visibility = View.VISIBLE
                            it.layoutManager = LinearLayoutManager(it.context)
                            it.adapter = mAdapter
                        }
                    }
                }
            }
    }

    /**
     * Because dialog is lazy, calling this before show still builds the BaseDialog before
     * dismissing it.
     */
    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Can be called at any point before the dismissal happens, since the stored lambda is only
     * read when the dialog closes.
     */
    fun setDismissMethod(dismissMethod: () -> Unit) {
        mDismissMethod = dismissMethod
    }

    fun show() {
        dialog.show()
    }
}
