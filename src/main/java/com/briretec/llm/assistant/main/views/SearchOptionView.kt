/*
 * Inflates a layout with an icon, a name and an arrow into this ConstraintLayout and starts it in
 * the unfocused look. focus switches between two looks: focused shows the selected border, a theme
 * green name and an up arrow, while unfocused restores the normal border, a dark name and a down
 * arrow. The icon and name are set separately, and focus leaves them unchanged.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R

class SearchOptionView(context: Context) : ConstraintLayout(context) {

    private val ivIcon: ImageView
    private val tvName: TextView
    private val imArrow: ImageView

    init {
        val view =
            LayoutInflater.from(context).inflate(R.layout.ah_aic_search_option_view, this, true)
        ivIcon = view.findViewById(R.id.search_option_view_icon)
        tvName = view.findViewById(R.id.search_option_view_name)
        imArrow = view.findViewById(R.id.search_option_view_arrow)

        // Sets the unfocused border here so the view looks normal before focus is ever called.
        setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_wide_normal)
    }

    fun focus(focused: Boolean) {
        if (focused) {
            setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_wide_selected)
            tvName.setTextColor(resources.getColor(R.color.ah_aic_color_theme_green))
            imArrow.setImageResource(R.drawable.ah_aichat_arrow_up_green)
        } else {
            setBackgroundResource(R.drawable.ah_aic_search_option_bg_border_wide_normal)
            tvName.setTextColor(resources.getColor(R.color.ah_aic_color_222222))
            imArrow.setImageResource(R.drawable.ah_aichat_arrow_down_black)
        }
    }

    fun setIcon(@DrawableRes resId: Int) {
        ivIcon.setImageResource(resId)
    }

    fun setName(name: String?) {
        tvName.text = name
    }

}
