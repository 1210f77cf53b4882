/*
 * Builds a LiteratureViewHolder from an inflated row view, in the (View) -> holder shape that the
 * holderBuilder parameter of AddItemTypeListener takes.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.View
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.LiteratureViewHolder

internal object LiteratureViewHolderFactory : (View) -> LiteratureViewHolder {
    override fun invoke(itemView: View): LiteratureViewHolder {

        return LiteratureViewHolder(itemView)
    }
}
