/*
 * Routes clicks on a search result view to a static click handler chosen by classId, passing along
 * the target view, the result list and the clicked view.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.View
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.mvvm.BaseFragment

public class GuidelineResultClickListener(val fragment: BaseFragment<*, *>, val targetView: View,
                                          val list: MutableList<MultiSearchItem>, val classId: Int): View.OnClickListener {

    override fun onClick(v: View) {
       // A classId of 0 needs a GuidelineSearchResultFragment, and every other value needs a
       // LiteratureSearchResultFragment, otherwise the cast throws ClassCastException.
       when (classId) {
            0 -> {
                GuidelineSearchResultInitView16.handleClick(fragment as GuidelineSearchResultFragment, targetView, list, v)
            }

            else -> {
                val f = fragment as LiteratureSearchResultFragment
                LiteratureSearchResultInitView16.handleClick(f, targetView, list, v)
            }
        }
    }
}
