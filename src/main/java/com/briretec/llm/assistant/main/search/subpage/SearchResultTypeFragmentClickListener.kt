/*
 * Routes a view click to one of four handlers on SearchResultTypeFragmentInitRegisterData2,
 * passing the fragment and the clicked view, with the handler chosen by the classId fixed at
 * construction.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.View

class SearchResultTypeFragmentClickListener(
    private val fragment: SearchResultTypeFragment,
    private val classId: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only 0, 1 and 2 pick their own handler; any other classId, negatives included, goes to
        // click3.
        when (classId) {
            0 -> SearchResultTypeFragmentInitRegisterData2.click0(fragment, v)
            1 -> SearchResultTypeFragmentInitRegisterData2.click1(fragment, v)
            2 -> SearchResultTypeFragmentInitRegisterData2.click2(fragment, v)
            else -> SearchResultTypeFragmentInitRegisterData2.click3(fragment, v)
        }
    }
}
