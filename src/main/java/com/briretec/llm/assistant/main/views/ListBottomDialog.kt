/*
 * Shows a titled bottom dialog listing strings, highlights one chosen row and reports taps back to
 * the caller. The BaseDialog is built lazily, so the builder chain runs on the first show() call.
 * The row highlight is decided in onBindViewHolder by comparing each index with defaultPosition. A
 * tap stores that index in defaultPosition, redraws the list, calls the optional callback and then
 * dismisses. Because defaultPosition lives on this object, the last choice is still recorded after
 * the dialog closes.
 */
package com.briretec.llm.assistant.main.views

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
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * A defaultPosition of -1 highlights no row, since adapter positions start at 0.
 */
class ListBottomDialog(
    val title: String,
    val mData: List<String>,
    var defaultPosition: Int = -1,
    val mContext: Context,
    val fm: FragmentManager
){

    /**
     * Read only when a row is tapped, so setOnItemClick can be called before or after show();
     * while it is null, a tap still records the row and closes the dialog.
     */
    private var onItemClickMethod: ((Int) -> Unit)? = null

    /**
     * Because of lazy, the builder chain below runs once per ListBottomDialog instance.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_list_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { baseDialog, rootView ->
                rootView?.apply {
                    // Closing here dismisses without changing defaultPosition or calling the
                    // callback.
                    findViewById<View>(R.id.iv_close).setOnClickListener {
                        baseDialog?.dismiss()
                    }
                    findViewById<TextView>(R.id.tv_title).text = title

                    val rv = findViewById<RecyclerView>(R.id.rv_list)
                    rv.layoutManager = LinearLayoutManager(mContext)
                    // The adapter is backed directly by mData, so each string becomes one row, in
                    // the same order.
                    val listAdapter = object : BaseQuickAdapter<String, ListItemViewHolder>(mData) {

                        override fun onCreateViewHolder(
                            context: Context,
                            parent: ViewGroup,
                            viewType: Int
                        ): ListItemViewHolder {
                            val itemView = LayoutInflater.from(mContext)
                                .inflate(R.layout.lay_single_text_item, parent, false)
                            return ListItemViewHolder(itemView)
                        }

                        override fun onBindViewHolder(
                            holder: ListItemViewHolder,
                            position: Int,
                            item: String?
                        ) {
                            holder.textContent.text = item
                            // Only the row whose index equals defaultPosition gets the primary
                            // colour; every other row is dark grey, so -1 leaves all rows grey.
                            if (position != defaultPosition) {
                                holder.textContent.setTextColor(Color.parseColor("#222222"))
                            } else {
                                holder.textContent.setTextColor(context.resources.getColor(R.color.colorPrimary))
                            }
                            // Hides the divider only under the final row; with a single item, that
                            // row has no divider.
                            if (position == itemCount - 1) {
                                holder.vLine.visibility = View.GONE
                            } else {
                                holder.vLine.visibility = View.VISIBLE
                            }
                        }

                    }
                    // The order matters: the position is stored before notifyDataSetChanged so
                    // that rebinding highlights the tapped row, and the callback runs before
                    // dismiss. For example, tapping the third row sets defaultPosition to 2 and
                    // then invokes the callback with 2.
                    listAdapter.setOnItemClickListener { adapter, view, position ->
                        defaultPosition = position
                        listAdapter.notifyDataSetChanged()
                        onItemClickMethod?.invoke(position)
                        baseDialog?.dismiss()
                    }
                    rv.adapter = listAdapter
                }
            }
    }


    /**
     * Returns this so calls can be chained, as in setOnItemClick { }.show(); a later call replaces
     * the earlier callback.
     */
    fun setOnItemClick(onItemClick: ((Int) -> Unit)): ListBottomDialog {
        this@ListBottomDialog.onItemClickMethod = onItemClick
        return this@ListBottomDialog
    }

    fun show(){
        dialog.show()
    }

    /**
     * The default arguments look up tv_content and v_line once, when the holder is created, so
     * lay_single_text_item must contain both ids.
     */
    class ListItemViewHolder(
        view: View,
        val textContent: TextView = view.findViewById(R.id.tv_content),
        val vLine: View = view.findViewById(R.id.v_line)
    ): RecyclerView.ViewHolder(view)

}
