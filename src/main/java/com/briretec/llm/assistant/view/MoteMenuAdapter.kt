/*
 * Binds MenuData items into rows of the more menu, showing each name and greying out disabled
 * entries; click handling is attached by the caller through the base adapter's listener.
 */
package com.briretec.llm.assistant.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * 菜单adapter
 */
class MoteMenuAdapter(dataList: List<MenuData>) :
    BaseQuickAdapter<MenuData, MoteMenuAdapter.MenuViewHolder>(dataList) {

    class MenuViewHolder(
        view: View,
        val tvMenuName: TextView = view.findViewById(R.id.tv_menu_name)
    ) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int, item: MenuData?) {
        holder.tvMenuName.text = item?.name
        /**
         * A null item gets null text and the disabled colour, because only enable == true picks
         * the enabled colour resource.
         */
        val textColor = if (item?.enable == true)
            R.color.ah_aic_color_333333
        else
            R.color.ah_aic_color_999999
        holder.tvMenuName.setTextColor(
            ContextCompat.getColor(
                holder.tvMenuName.context, textColor
            )
        )
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): MenuViewHolder {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.ah_aic_more_menu_item, parent, false)
        return MenuViewHolder(itemView)
    }
}
