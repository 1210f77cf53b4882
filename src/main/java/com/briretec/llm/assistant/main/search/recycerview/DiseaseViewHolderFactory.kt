/*
 * Builds a DiseaseViewHolder from an inflated row view, in the (View) -> holder shape that
 * holderBuilder takes.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.View
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.DiseaseViewHolder

internal object DiseaseViewHolderFactory : (View) -> DiseaseViewHolder {
    override fun invoke(itemView: View): DiseaseViewHolder {

        return DiseaseViewHolder(itemView)
    }
}
