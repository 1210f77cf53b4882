/*
 * Lists knowledge-base folders in a RecyclerView, inflating one row per item. The adapter hands
 * each bound item and its two optional callbacks to the holder. The holder fills in the texts and
 * wires a tap that opens the folder route with the folder's title, id and flag. A long press opens
 * an action dialog that passes delete or rename requests back through those callbacks. If a
 * callback is null, its action does nothing.
 */
package com.briretec.llm.assistant.main.knowledge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.GlobalConfig

class KnowledgeBaseAdapter(
    list: MutableList<KnowledgeFolderItem>,
    val onDeleteFolderMethod: ((folderId: String) -> Unit)? = null,
    val onRenameFolderMethod: ((folderId: String, name: String) -> Unit)? = null
): BaseQuickAdapter<KnowledgeFolderItem, KnowledgeBaseAdapter.ViewHolder>(list) {

    /**
     * A null item is skipped, so a recycled row keeps whatever it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: KnowledgeFolderItem?) {
        item?.let { holder.bind(it, onDeleteFolderMethod, onRenameFolderMethod) }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_knowledge_base_folder, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        private val tvDate: TextView = itemView.findViewById(R.id.tv_date)
        private val tvFileCount: TextView = itemView.findViewById(R.id.tv_file_count)

        fun bind(
            item: KnowledgeFolderItem,
            onDeleteFolderMethod: ((folderId: String) -> Unit)? = null,
            onRenameFolderMethod: ((folderId: String, name: String) -> Unit)? = null
        ) {
            tvTitle.text = item.folderName
            tvDate.text = item.lastUpdateTime
            // A null count shows as zero, giving "共0篇".
            tvFileCount.text =  "共${item.fileCount ?: 0}篇"

            // 点击跳转逻辑
            itemView.setOnClickListener {
                AHRouter.open(
                    GlobalConfig.getApplication(),
                    "/knowledge/folder",
                    hashMapOf("title" to item.folderName,"folderId" to item.folderId, "folderFlag" to (item.folderFlag ?: ""))
                )
            }
            
            itemView.setOnLongClickListener {
                KnowledgeItemActionDialog(it.context).apply {
                    setDeleteListener { 
                        onDeleteFolderMethod?.invoke(item.folderId)
                    }
                    // Only folders whose type is exactly "USER" get a rename action; all other
                    // folders offer delete only.
                    if (item.folderType == "USER") {
                        setRenameListener {
                            onRenameFolderMethod?.invoke(item.folderId, item.folderName)
                        }
                    }
                }.show()
                // Returning true consumes the long press, so the tap listener does not also fire.
                true
            }
        }
    }
}
