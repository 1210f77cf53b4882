/*
 * Builds a GuideViewHolder from an inflated row view, in the (View) -> holder shape that
 * holderBuilder takes.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.View
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.GuideViewHolder

internal object GuideViewHolderFactory : (View) -> GuideViewHolder {
    override fun invoke(itemView: View): GuideViewHolder {

        return GuideViewHolder(itemView)
    }
}
