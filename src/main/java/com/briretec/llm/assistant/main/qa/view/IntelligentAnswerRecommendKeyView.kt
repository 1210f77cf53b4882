/*
 * Shows suggested keywords as a list of tappable items inside an inflated container. bindView is
 * the entry point: it detaches this view from the given parent and re-adds it only when the list
 * is non-empty, so an empty list leaves it detached. Each item reports its text and position to
 * the listener from setOnItemClick, which is read at click time.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click

class IntelligentAnswerRecommendKeyView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
LinearLayout(context, attrs, defStyleAttr) {

    private var onItemClick: ((String, Int) -> Unit)? = null
    private lateinit var itemsContainer: LinearLayout

    init {
        // Inflating with this view as root attaches the layout to it, so the container can be
        // found once here.
        inflate(context, R.layout.lay_ah_aic_suggest, this)
        itemsContainer = findViewById(R.id.ll_suggest_item_container)
    }

    private fun setData(data: List<String>) {
        // Cleared first so rebinding replaces the old items rather than appending to them.
        itemsContainer.removeAllViews()
        data.forEachIndexed { index, value ->
            val presentationView = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_suggest_keyword_item, null)
            presentationView.tag = value
            presentationView.findViewById<TextView>(R.id.tv_suggest_key).text = value
            presentationView.click { onItemClick?.invoke(value, index) }
            // Only the first item hides its divider, so dividers appear between keywords only.
            if (index == 0) {
                presentationView.findViewById<View>(R.id.tv_suggest_key_divider).visibility = View.GONE
            }
            itemsContainer.addView(presentationView)
        }
    }

    fun bindView(parent: ViewGroup, data: List<String>) {
        // Removing first means the later addView never gets a view that already has this parent,
        // and the view is always placed last among the parent's children.
        parent.removeView(this)
        if (data.isNotEmpty()) {
            setData(data)
            parent.addView(this)
        }
    }

     // Replaces any earlier listener; items already shown use the new one too.
     fun setOnItemClick(clickListener: ((key: String, index: Int) -> Unit)) {
        onItemClick = clickListener
    }
}
