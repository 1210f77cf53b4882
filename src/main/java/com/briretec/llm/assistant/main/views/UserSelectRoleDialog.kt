/*
 * Shows a bottom dialog that lists the given ConfigItem role names in a three-column grid, lets
 * the user highlight one, and reports the highlighted index through onClickSubmit. The dialog and
 * its adapter are both built lazily, and the dialog's build callback attaches the adapter and
 * wires the submit button. Tapping a cell updates the adapter's mPosition and the outer
 * selectPosition, and the submit handler reads selectPosition. When mContext is an
 * AppCompatActivity, the dialog is dismissed when that activity is destroyed.
 */
package com.briretec.llm.assistant.main.views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ConfigItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.chad.library.adapter4.BaseQuickAdapter

class UserSelectRoleDialog(
    val mContext: Context,
    val fm: FragmentManager, val list: List<ConfigItem>,
    val onDismissMethod: (() -> Unit)? = null,
    val onClickSubmit: ((position: Int, dialog: Dialog?, view: TextView) -> Unit)? = null
) {

    /**
     *   点击返回或者手势关闭或者点击外部是否可以关闭弹窗
     */
    private var isCancel = false
    /**
     * Index reported on submit. It starts at 0 to match the adapter's initial highlight, so
     * submitting without a tap yields 0, even when list is empty.
     */
    private var selectPosition = 0

    /**
     * isCancel is read only when this lazy block first runs, so later changes to it do not reach
     * the built dialog. With false, outside touches and back presses are configured not to close
     * it.
     */
    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_select_role_bottom_dialog)
            .setCanceledOnTouchOutside(isCancel)
            .setIsCancelable(isCancel)
            .setGravity(Gravity.BOTTOM)
            .setCanBackPressed(isCancel)
            .setDismissMethod {
                onDismissMethod?.invoke()
            }
            .setBuildMethod { dialog, view ->
                if (view != null) {
                    val rvData = view.findViewById<RecyclerView>(R.id.rv_list)
                    rvData.layoutManager = GridLayoutManager(rvData.context, 3)
                    rvData.adapter = mAdapter
                    val tvSubmit = view.findViewById<TextView>(R.id.tv_submit)!!
                    tvSubmit.click {
                        // selectPosition is read at click time rather than at build time, so it
                        // reflects the latest tap. The submit TextView itself is handed to the
                        // callback.
                        onClickSubmit?.invoke(selectPosition, dialog, tvSubmit)
                    }
                }
            }
    }

    private val mAdapter by lazy {
        object : BaseQuickAdapter<ConfigItem, ItemUserRoleViewHolder>(list) {

            private var mPosition: Int = 0

            /**
             * notifyDataSetChanged rebinds every cell so the previously highlighted one reverts to
             * the plain style. The position is mirrored into selectPosition for the submit
             * handler.
             */
            fun setSelectPosition(position: Int){
                mPosition = position
                notifyDataSetChanged()
                this@UserSelectRoleDialog.selectPosition =  position
            }

            override fun onBindViewHolder(
                holder: ItemUserRoleViewHolder,
                position: Int,
                item: ConfigItem?
            ) {
                holder.tvUserRole.text = item?.roleName?: ""
                // Styles are set in both branches because recycled holders may carry the
                // highlighted look from another position.
                if(position == mPosition){
                    holder.tvUserRole.setBackgroundResource(R.drawable.ah_aic_shape_solid0d00b450_stroke00b450_1_corner12)
                    holder.tvUserRole.setTextColor(holder.tvUserRole.context.resources.getColor(R.color.ah_aic_color_theme_green))
                }else{
                    holder.tvUserRole.setBackgroundResource(R.drawable.ah_aic_shape_solidf7f7f7_corner12)
                    holder.tvUserRole.setTextColor(holder.tvUserRole.context.resources.getColor(R.color.ah_aic_color_666666))
                }
                val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                // Cells in the last column get no end margin. Position 5 gives 5 % 3 == 2, so 0,
                // while position 4 gets 12dp. The params are reassigned so the change is applied.
                lp.marginEnd = if(position % 3 == 2) 0 else dp2px(12)
                holder.itemView.layoutParams = lp
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): ItemUserRoleViewHolder {

                val view = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_select_user_role_item, parent,false)
                return ItemUserRoleViewHolder(view)
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                setSelectPosition(position)
            }
        }
    }

    /**
     * The observer is registered only when mContext is an AppCompatActivity; any other Context
     * adds no destroy handling.
     */
    init {
        (mContext as? AppCompatActivity)?.apply {
            lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroyed() {
                    dialog.dismiss()
                }
            })
        }
    }

    fun show() {
        dialog.show()
    }

    /**
     * The default parameter looks up tv_user_role once per holder, so binding reuses it.
     */
    class ItemUserRoleViewHolder(
        view: View,
        val tvUserRole: TextView = view.findViewById(R.id.tv_user_role)
    ) : RecyclerView.ViewHolder(view)

}
