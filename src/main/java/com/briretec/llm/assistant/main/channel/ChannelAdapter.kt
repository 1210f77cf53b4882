/*
 * Feeds a RecyclerView with one channel section: adapter position 0 is always the section header,
 * and positions 1 onward map to the items list at position minus one. Callers load data with
 * updateData, reorder it with moveItem while dragging, and drop entries with removeItem, and each
 * of these adds one to the data index when notifying the view. setEditMode rebinds everything, so
 * the header hint, the delete buttons and the click rules change together. Unfixed MY items shake
 * in edit mode, except the view recorded by setDraggedView.
 */
package com.briretec.llm.assistant.main.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click

class ChannelAdapter(
    private val section: ChannelSection,
    private val onItemClick: (position: Int, item: ChannelItem) -> Unit,
    private val onDeleteClick: (position: Int, item: ChannelItem) -> Unit,
    private val onToggleEditMode: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * Data indices here are adapter positions minus one, because the header holds position 0.
     */
    private val items = mutableListOf<ChannelItem>()
    private var isEditMode: Boolean = false

    // 当前正在拖动的 View 引用，用于排除抖动动画
    private var draggedView: View? = null

    /**
     * The full rebind runs only on a real change, so repeated calls with the same flag do not
     * restart every shake animation.
     */
    fun setEditMode(editMode: Boolean) {
        if (isEditMode != editMode) {
            isEditMode = editMode
            notifyDataSetChanged()
        }
    }

    /**
     * Drag handling sets this so onBindViewHolder leaves the dragged view still; pass null once
     * the drag ends.
     */
    fun setDraggedView(view: View?) {
        draggedView = view
    }

    /**
     * 移动项目（用于拖动排序）
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        // 逐个相邻交换，把数据从 fromPosition 移到 toPosition
        if (fromPosition < toPosition) {
            // Example: moving 1 to 3 swaps indices 1 and 2, then 2 and 3, so the item lands at 3
            // and the two it passed each shift down by one.
            for (i in fromPosition until toPosition) {
                items[i] = items[i + 1].also { items[i + 1] = items[i] }
            }
        } else {
            // Mirror case: moving 3 to 1 swaps indices 3 and 2, then 2 and 1.
            for (i in fromPosition downTo toPosition + 1) {
                items[i] = items[i - 1].also { items[i - 1] = items[i] }
            }
        }
        // 头部占第0位，适配器位置需要+1
        notifyItemMoved(fromPosition + 1, toPosition + 1)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    /**
     * The extra one is the header, so an empty list still shows the header alone.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_channel_section_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_channel_tag, parent, false)
            ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind(section, isEditMode, onToggleEditMode)
        } else if (holder is ItemViewHolder) {
            // Example: adapter position 3 reads items[2].
            val itemPosition = position - 1
            val item = items[itemPosition]
            // The click lambdas read adapterPosition again at click time instead of capturing
            // itemPosition, because moves and removals shift holders without rebinding them; the
            // indices check drops clicks from a holder that no longer maps to an item.
            holder.bind(
                item = item,
                isEditMode = isEditMode,
                onItemClick = {
                    val current = holder.adapterPosition - 1
                    if (current in items.indices) onItemClick(current, items[current])
                },
                onDeleteClick = {
                    val current = holder.adapterPosition - 1
                    if (current in items.indices) onDeleteClick(current, items[current])
                }
            )
            
            // 根据编辑状态控制抖动动画
            val rootView = holder.rootView
            // Fixed channels, the MORE section and the view being dragged never shake.
            val shouldShake = isEditMode && section == ChannelSection.MY && !item.isFixed && rootView != draggedView
            
            if (shouldShake) {
                // The restart is posted so it runs after the current layout pass, while the stop
                // branch clears any shake left on a recycled view.
                rootView.post {
                    ChannelShakeAnimationHelper.restartSingleItemAnimation(rootView)
                }
            } else {
                ChannelShakeAnimationHelper.stopSingleItemAnimation(rootView)
            }
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.section_title)
        private val hint: TextView = itemView.findViewById(R.id.section_hint)
        private val editText: TextView = itemView.findViewById(R.id.tv_edit)

        /**
         * In edit mode the header hides its edit button and offers no exit, so leaving edit mode
         * depends on a caller calling setEditMode(false).
         */
        fun bind(section: ChannelSection, isEditMode: Boolean, onToggleEditMode: (() -> Unit)? = null) {
            when (section) {
                ChannelSection.MY -> {
                    title.text = "我的频道"
                    hint.text = if (isEditMode) {
                        "拖动可调整位置"
                    } else {
                        "点击编辑频道"
                    }
                    
                    // 根据编辑状态显示/隐藏编辑按钮
                    if (isEditMode) {
                        editText.visibility = View.INVISIBLE
                    } else {
                        editText.visibility = View.VISIBLE
                        // 点击编辑按钮进入编辑模式
                        editText.click {
                            onToggleEditMode?.invoke()
                        }
                    }
                }
                ChannelSection.MORE -> {
                    title.text = "更多频道"
                    hint.text = "点击添加频道"
                    // 更多频道的 header 不显示编辑按钮
                    editText.visibility = View.INVISIBLE
                }
                else -> {}
            }
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: View = itemView.findViewById(R.id.channel_container)
        private val name: TextView = itemView.findViewById(R.id.channel_name)
        private val iv_operation: TextView = itemView.findViewById(R.id.iv_operation)
        private val fl_operation: View = itemView.findViewById(R.id.fl_operation)
        /**
         * The shake helpers animate this view, and drag handling compares it with draggedView.
         */
        val rootView: View = itemView.findViewById(R.id.item_root)  // 暴露最外层布局给外部使用

        fun bind(
            item: ChannelItem,
            isEditMode: Boolean,
            onItemClick: () -> Unit,
            onDeleteClick: () -> Unit
        ) {
            name.text = item.name

            // 设置样式和删除按钮
            if (item.section == ChannelSection.MY) {
                // Fixed MY channels get a grey style and never show the delete button, even in
                // edit mode.
                if (item.isFixed) {
                    // 固定频道样式：不能删除
                    container.setBackgroundResource(R.drawable.ah_aic_channel_fixed_back)
                    name.setTextColor(itemView.context.resources.getColor(R.color.ah_aic_color_888888))
                    // 隐藏删除按钮
                    fl_operation.visibility = View.INVISIBLE
                } else {
                    // 其他频道样式：可删除操作
                    container.setBackgroundResource(R.drawable.bg_channel_tag)
                    name.setTextColor(itemView.context.resources.getColor(R.color.ah_aic_color_222222))
                    
                    if (isEditMode) {
                        // 编辑模式下显示删除按钮
                        iv_operation.setText(R.string.ah_aic_iconfont_close)
                        fl_operation.visibility = View.VISIBLE
                        // The delete handler is attached only here, in edit mode, and reports the
                        // holder's current position through the adapter lambda.
                        fl_operation.click {
                            onDeleteClick()
                        }
                    } else {
                        // 非编辑模式下隐藏删除按钮
                        fl_operation.visibility = View.INVISIBLE
                    }
                }
            } else {
                // MORE 列表样式
                container.setBackgroundResource(R.drawable.bg_channel_tag)
                name.setTextColor(itemView.context.resources.getColor(R.color.ah_aic_color_222222))
                // 显示添加按钮
                iv_operation.setText(R.string.ah_aic_iconfont_dept_add)
                // MORE items always show the add icon, but the icon gets no click listener of its
                // own, so adding goes through the container click below.
                fl_operation.visibility = View.VISIBLE
            }

            // MY items ignore taps in edit mode, so only their delete button responds, and items
            // from any other section ignore taps entirely.
            container.setOnClickListener {
                if (item.section == ChannelSection.MY && !isEditMode) {
                    // MY 列表仅在非编辑模式下响应点击
                    onItemClick()
                } else if (item.section == ChannelSection.MORE) {
                    // MORE 列表，点击添加频道
                    onItemClick()
                }
            }
        }
    }

    /**
     * Replaces the whole list and rebinds everything, including the header.
     */
    fun updateData(newItems: List<ChannelItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * The position is a data index, and an out-of-range value is ignored.
     */
    fun removeItem(position: Int) {
        if (position in items.indices) {
            items.removeAt(position)
            // 由于 RecyclerView 有 HeaderViewHolder 在第0位，数据位置需要+1
            notifyItemRemoved(position + 1)
        }
    }

    /**
     * Returns a copy, so changes made by the caller do not reach the adapter's list.
     */
    fun getCurrentItems(): List<ChannelItem> = items.toList()
}
