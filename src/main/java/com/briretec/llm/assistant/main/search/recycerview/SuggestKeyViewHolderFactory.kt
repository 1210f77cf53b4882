/*
 * Builds a SuggestKeyViewHolder from an inflated row view, in the (View) -> holder shape that the
 * holderBuilder parameter of AddItemTypeListener takes.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.View
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.SuggestKeyViewHolder

internal object SuggestKeyViewHolderFactory : (View) -> SuggestKeyViewHolder {
    override fun invoke(itemView: View): SuggestKeyViewHolder {

        return SuggestKeyViewHolder(itemView)
    }
}
