/*
 * Shows knowledge folders as a RecyclerView list with a radio icon, in single- or multi-select
 * mode, and greys out disabled entries. setData replaces the rows and clears the selection.
 * Selection is stored as row positions, so each position indexes into the current items list. Each
 * tap on an enabled row changes that set, refreshes the affected rows and passes the result of
 * getSelectedItems to onSelectionChanged. selectByFolderId adds a row to the selection from code
 * and reports it through the same callback.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem

class FolderSelectAdapter : RecyclerView.Adapter<FolderSelectAdapter.ViewHolder>() {

    /** 内部使用的数据结构,包含禁用状态 */
    data class FolderSelectItem(
        val folderItem: KnowledgeFolderItem,
        val disabled: Boolean = false
    )

    private val items = mutableListOf<FolderSelectItem>()
    /**
     * Holds row positions, not folders, so a position only names the right folder while items
     * stays unchanged. This is why setData clears it.
     */
    private val selectedPositions = mutableSetOf<Int>()

    /** 是否为单选模式,默认为多选 */
    var singleSelectMode: Boolean = false

    /** 选中状态变化的回调 */
    var onSelectionChanged: ((List<KnowledgeFolderItem>) -> Unit)? = null

    /** 获取所有选中的目录项(排除禁用项) */
    fun getSelectedItems(): List<KnowledgeFolderItem> {
        // Drops positions that are past the end of the list or that point at disabled rows. The
        // result follows the order in which rows were picked, because mutableSetOf keeps insertion
        // order.
        return selectedPositions.filter {
            it in items.indices && !items[it].disabled
        }.map { items[it].folderItem }
    }

    /** 根据 folderId 选中目录,找不到或禁用则不选中 */
    fun selectByFolderId(folderId: String) {
        // Takes only the first enabled row with a matching id. It adds that row to the current
        // selection rather than replacing it, in either mode.
        val index = items.indexOfFirst { it.folderItem.folderId == folderId && !it.disabled }
        if (index >= 0) {
            selectedPositions.add(index)
            notifyItemChanged(index)
            onSelectionChanged?.invoke(getSelectedItems())
        }
    }

    /** 设置列表数据 */
    fun setData(data: List<FolderSelectItem>) {
        items.clear()
        items.addAll(data)
        // Old positions would point at different folders in the new list, so they are discarded.
        selectedPositions.clear()
        notifyDataSetChanged()
    }

    /**
     * The listener is set again on every bind, because a recycled view may still carry the
     * listener from a row of the other kind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, selectedPositions.contains(position))
        
        // 禁用项不设置点击事件
        if (!item.disabled) {
            holder.itemView.setOnClickListener {
                // The position is read at click time instead of using the captured bind position,
                // since the row may have moved after binding.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                
                // For example, with row 2 selected, tapping row 5 clears the set, adds 5 and
                // refreshes both 2 and 5. Tapping 5 again leaves nothing selected, and the
                // callback then gets an empty list.
                if (singleSelectMode) {
                    // 单选逻辑:每次只能选中一项
                    if (selectedPositions.contains(adapterPosition)) {
                        // 已选中则取消选中
                        selectedPositions.remove(adapterPosition)
                        notifyItemChanged(adapterPosition)
                    } else {
                        // 取消之前的选中项
                        val previousPosition = selectedPositions.firstOrNull()
                        selectedPositions.clear()
                        selectedPositions.add(adapterPosition)
                        
                        // 刷新之前和当前的项
                        previousPosition?.let { notifyItemChanged(it) }
                        notifyItemChanged(adapterPosition)
                    }
                    onSelectionChanged?.invoke(getSelectedItems())
                } else {
                    // 多选逻辑
                    if (selectedPositions.contains(adapterPosition)) {
                        selectedPositions.remove(adapterPosition)
                    } else {
                        selectedPositions.add(adapterPosition)
                    }
                    notifyItemChanged(adapterPosition)
                    onSelectionChanged?.invoke(getSelectedItems())
                }
            }
        } else {
            // 禁用项清除点击事件
            holder.itemView.setOnClickListener(null)
            // setOnClickListener marks the view clickable even when given null, so clickable is
            // switched off afterwards.
            holder.itemView.isClickable = false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ah_aic_folder_select, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvFolderName: TextView = itemView.findViewById(R.id.tv_folder_name)
        private val tvFolderInfo: TextView = itemView.findViewById(R.id.tv_folder_info)
        private val ivRadio: ImageView = itemView.findViewById(R.id.iv_radio)

        fun bind(item: FolderSelectItem, isSelected: Boolean) {
            tvFolderName.text = item.folderItem.folderName
            // For example, a null lastUpdateTime with a fileCount of 3 shows " | 共3篇", and a null
            // count shows 0.
            tvFolderInfo.text = "${item.folderItem.lastUpdateTime ?: ""} | 共${item.folderItem.fileCount ?: 0}篇"
            
            // 设置禁用状态的视觉效果
            if (item.disabled) {
                // A disabled row always shows the disabled icon, even if its position is in the
                // selection set.
                itemView.alpha = 0.5f
                ivRadio.setImageResource(R.drawable.ah_aic_folder_radio_disabled)
            } else {
                itemView.alpha = 1.0f
                
                // 根据选中状态设置单选框图标
                if (isSelected) {
                    ivRadio.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                } else {
                    ivRadio.setImageResource(R.drawable.ah_aic_folder_radio_unchecked)
                }
            }
        }
    }
}
