/*
 * Drives long-press reordering of channels in a ChannelAdapter whose adapter position 0 is a
 * header. Every adapter position is therefore reduced by one to index getCurrentItems(). Fixed
 * items can neither be picked up nor chosen as drop targets, and swiping is disabled. When a drag
 * starts, the item is enlarged and given a shadow before onDragStart is called. clearView undoes
 * these changes and then calls onDragEnd.
 */
package com.briretec.llm.assistant.main.channel

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.shadow.ShadowDrawable

/**
 * 频道拖拽助手
 */
class ChannelItemTouchHelper(
    private val adapter: ChannelAdapter,
    private val onDragStart: (View) -> Unit,
    private val onDragEnd: (View) -> Unit
) : ItemTouchHelper.Callback() {
    
    /**
     * Starts as false, so long-press dragging stays off until setEditMode(true) is called.
     */
    private var isEditMode = false
    
    override fun isLongPressDragEnabled(): Boolean = isEditMode
    
    override fun isItemViewSwipeEnabled(): Boolean = false
    
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // The header never moves.
        if (viewHolder is ChannelAdapter.HeaderViewHolder) {
            return makeMovementFlags(0, 0)
        }
        
        // 检查是否是固定频道
        if (viewHolder is ChannelAdapter.ItemViewHolder) {
            // A holder at adapter position 3 maps to item index 2. If the position is 0 or
            // NO_POSITION (-1), the fixed check is skipped and full drag flags are returned.
            val position = viewHolder.bindingAdapterPosition
            if (position > 0) { // 第一个项是标题，跳过
                val itemIndex = position - 1
                val item = adapter.getCurrentItems().getOrNull(itemIndex)
                if (item?.isFixed == true) {
                    return makeMovementFlags(0, 0)
                }
            }
        }
        
        // Allows dragging in all four directions. The swipe flags are 0, which matches
        // isItemViewSwipeEnabled returning false.
        return makeMovementFlags(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        )
    }

    /**
     * ItemTouchHelper asks this before choosing a drop target, so a false result means onMove is
     * never offered the header or a fixed item.
     */
    override fun canDropOver(
        recyclerView: RecyclerView,
        current: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target is ChannelAdapter.HeaderViewHolder) {
            return false
        }

        // 不允许放到固定频道上
        if (target is ChannelAdapter.ItemViewHolder) {
            val position = target.bindingAdapterPosition
            if (position > 0) { // 第一个项是标题，跳过
                val item = adapter.getCurrentItems().getOrNull(position - 1)
                if (item?.isFixed == true) {
                    return false
                }
            }
        }

        return true
    }
    
    /**
     * Worked example: dragging the holder at position 2 onto position 5 calls moveItem(1, 4).
     * Returning true tells ItemTouchHelper the adapter has moved the item.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        if (target is ChannelAdapter.HeaderViewHolder) {
            return false
        }
        
        // 调整位置，因为第一个项是标题
        val fromPosition = viewHolder.bindingAdapterPosition - 1
        val toPosition = target.bindingAdapterPosition - 1
        
        // 检查目标位置是否是固定频道
        val targetItem = adapter.getCurrentItems().getOrNull(toPosition)
        // Repeats the fixed-item check from canDropOver on the shifted index.
        if (targetItem?.isFixed == true) {
            return false
        }
        
        // Rejects the header (index -1) and NO_POSITION (-1 minus 1 = -2).
        if (fromPosition >= 0 && toPosition >= 0) {
            adapter.moveItem(fromPosition, toPosition)
            return true
        }
        
        return false
    }
    
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // 不支持滑动删除
    }
    
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        
        // When the drag ends, the action state becomes IDLE and viewHolder is null, so nothing
        // runs here then; the reset is done in clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            val itemView = viewHolder.itemView
            if (itemView != null) {
                // 清除可能影响拖拽的动画
                itemView.clearAnimation()
                itemView.rotation = 0f // 确保没有旋转
                // Enlarges the lifted item by 5 percent; clearView sets the scale back to 1.0.
                itemView.scaleX = 1.05f
                itemView.scaleY = 1.05f

                // 使用冷灰背景和阴影效果
                val bgColor =
                    ContextCompat.getColor(itemView.context, R.color.ah_aic_bg_f8) // 冷灰色
                (itemView as? ViewGroup)?.let {
                    // 有子View时，对第一个child设置
                    if (it.childCount > 0) {
                        // The shadow goes on the first child when the item is a ViewGroup with
                        // children, and on itemView otherwise. clearView makes the same choice.
                        ShadowDrawable.setShadowDrawable(
                            it.getChildAt(0),
                            bgColor,
                            6.dp2px(),
                            Color.parseColor("#80000000"),
                            3.dp2px(),
                            0,0
                        )
                    } else {
                        // 降级方案：直接设置itemView
                        ShadowDrawable.setShadowDrawable(
                            itemView,
                            bgColor,
                            6.dp2px(),
                            Color.parseColor("#80000000"),
                            3.dp2px(),
                            0,0
                        )
                    }
                } ?: run {
                    // 如果不是ViewGroup，直接设置
                    ShadowDrawable.setShadowDrawable(
                        itemView,
                        bgColor,
                        6.dp2px(),
                        Color.parseColor("#80000000"),
                        3.dp2px(),
                        0,0
                    )
                }

                // Runs after the visual changes, so the callback receives the already styled view.
                onDragStart(itemView)
            }
        }
    }
    
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        
        val itemView = viewHolder.itemView
        // Alpha is not changed when the drag starts, but it is forced back to fully opaque here
        // anyway.
        itemView.alpha = 1f // 恢复透明度
        itemView.scaleX = 1.0f // 恢复缩放
        itemView.scaleY = 1.0f // 恢复缩放
        
        // 去掉阴影偏移，恢复原来的背景色
        val originalColor = ContextCompat.getColor(itemView.context, R.color.ah_aic_bg_f8)
        (itemView as? ViewGroup)?.let {
            if (it.childCount > 0) {
                ShadowDrawable.setShadowDrawable(
                    it.getChildAt(0),
                    originalColor,
                    6.dp2px(),
                    Color.parseColor("#80000000"),
                    0,
                    0,0
                )
            } else {
                ShadowDrawable.setShadowDrawable(
                    itemView,
                    originalColor,
                    6.dp2px(),
                    Color.parseColor("#80000000"),
                    0,
                    0,0
                )
            }
        } ?: run {
            ShadowDrawable.setShadowDrawable(
                itemView,
                originalColor,
                6.dp2px(),
                Color.parseColor("#80000000"),
                0,
                0,0
            )
        }
        
        // 清除可能的角度变换
        itemView.rotation = 0f

        // Runs after the view has been restored.
        onDragEnd(itemView)
    }
    
    fun setEditMode(editMode: Boolean) {
        // Only changes the value that isLongPressDragEnabled reads.
        if (isEditMode != editMode) {
            isEditMode = editMode
        }
    }
}
