/*
 * Inflates R.layout.view_custom_tab into this FrameLayout as one tab with a label and an
 * underline, and remembers the SearchType the tab shows. setText must run before searchType is
 * read, because the property is lateinit. setSelectedState then switches the label's colour,
 * weight and size and the underline's visibility between the two states.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchType

class CustomTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    lateinit var searchType: SearchType
        private set
    private val textView: TextView;
    private val underlineView: View

    init {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // lookups below find them there.
        val view = LayoutInflater.from(context).inflate(R.layout.view_custom_tab, this, true)
        textView = view.findViewById(R.id.tv_tab_text)
        underlineView = view.findViewById(R.id.view_underline)
    }

    /**
     * Context.getColor needs API 23, so callers on older releases must not reach this method.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun setSelectedState(isSelected: Boolean) {
        if (isSelected) {
            textView.setTextColor(context.getColor(R.color.selected_text_color))
            textView.setTypeface(null, android.graphics.Typeface.BOLD)
            // The float overload of setTextSize uses sp units, so 18 and 15 scale with the user's
            // font setting.
            textView.setTextSize(18f)
            underlineView.visibility = View.VISIBLE
        } else {
            textView.setTextColor(context.getColor(R.color.default_text_color))
            textView.setTypeface(null, android.graphics.Typeface.NORMAL)
            textView.setTextSize(15f)
            // INVISIBLE keeps the underline's space, so the tab does not change height between
            // states.
            underlineView.visibility = View.INVISIBLE
        }
    }

    fun setText(type: SearchType) {
        this.searchType = type
        textView.text = type.text
    }

    /**
     * Returns the shown label, which equals type.text after setText.
     */
    fun getText(): String {
        return textView.text.toString()
    }
}
