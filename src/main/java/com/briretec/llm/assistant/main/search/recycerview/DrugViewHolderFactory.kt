/*
 * Builds a DrugViewHolder from an inflated row view, in the (View) -> holder shape that
 * holderBuilder takes.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.View
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.DrugViewHolder

internal object DrugViewHolderFactory : (View) -> DrugViewHolder {
    override fun invoke(itemView: View): DrugViewHolder {

        return DrugViewHolder(itemView)
    }
}
