/*
 * Forwards items the RecyclerView tracker reports as exposed to the owning fragment's exposeItems,
 * with classId deciding which fragment type the stored BaseFragment is cast to.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.mvvm.BaseFragment

class SearchResultTypeFragmentExposureListener(
    private val fragment: BaseFragment,
    private val classId: Int,
) : RecyclerViewExposureTracker.ExposureListener {
    override fun onItemsExposed(items: List<*>) {
        // classId 0 needs a SearchResultTypeFragment and any other value needs a
        // MultiSearchResultFragment, or the cast throws ClassCastException.
        when (classId) {
            0 -> (fragment as SearchResultTypeFragment).exposeItems(items)
            else -> (fragment as MultiSearchResultFragment).exposeItems(items)
        }
    }
}
