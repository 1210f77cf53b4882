/*
 * RecyclerView adapter that shows image URLs as rounded thumbnails, each with a remove button. The
 * adapter does not drop an item on its own. A click on remove passes that item's URL to onRemove,
 * and the shown rows change only when a new list arrives through submitList.
 */
package com.briretec.llm.assistant.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.widget.JKUrlImageView

class SelectedThumbAdapter(
    private val onRemove: (String) -> Unit
) : RecyclerView.Adapter<SelectedThumbAdapter.ThumbViewHolder>() {

    private val items = mutableListOf<String>()

    /**
     * The whole list is copied and every row is redrawn, so later changes to the caller's list do
     * not show until it is submitted again.
     */
    fun submitList(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ah_aic_img_select_thumb_item, parent, false)
        return ThumbViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ThumbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivThumb: JKUrlImageView = itemView.findViewById(R.id.iv_thumb_image)
        private val ivRemove: ImageView = itemView.findViewById(R.id.iv_thumb_remove)

        fun bind(url: String) {
            ivThumb.setImageUrl(url)
            // The corner radius is 6dp, converted to pixels.
            ivThumb.setRoundCornerViewFeature(6f.dp2px())
            // The listener holds the bound URL rather than the position, so it reports the item
            // that this row currently shows.
            ivRemove.setOnClickListener { onRemove(url) }
        }
    }
}
