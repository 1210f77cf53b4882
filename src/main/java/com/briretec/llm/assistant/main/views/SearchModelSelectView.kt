/*
 * Shows a selectable option with a name and an optional subtitle, styled as unselected when
 * created. focus switches the border background and the color of both texts between the selected
 * and normal looks.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R

class SearchModelSelectView(context: Context) : ConstraintLayout(context) {

    private val tvName: TextView
    private val tvSubName: TextView

    init {
        val mView = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_search_model_select_view, this, true)
        tvName = mView.findViewById(R.id.search_model_select_view_name)
        tvSubName = mView.findViewById(R.id.search_model_select_view_subname)
        // Starts with the unselected background, but the text colors keep the layout's values
        // until focus is first called.
        setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_thin_normal)
    }


    fun setName(name: String?, subName: String?) {
        tvName.text = name
        // Both a null and an empty subName hide the subtitle. Its previous text stays in place but
        // is not shown.
        if (TextUtils.isEmpty(subName)) {
            tvSubName.visibility = GONE
            return
        }
        tvSubName.visibility = VISIBLE
        tvSubName.text = subName
    }

    fun focus(focused: Boolean) {
        if (focused) {
            setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_thin_selected)
            tvName.setTextColor(resources.getColor(R.color.ah_aic_color_theme_green))
            tvSubName.setTextColor(resources.getColor(R.color.ah_aic_color_theme_green))
        } else {
            setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_thin_normal)
            tvName.setTextColor(resources.getColor(R.color.ah_aic_color_222222))
            tvSubName.setTextColor(resources.getColor(R.color.ah_aic_color_222222))
        }
    }
}
