/*
 * Waits until fastScreen has been laid out with a real height, then gives vFastDivider that same
 * height and unregisters itself.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.ViewTreeObserver

class SearchResultTypeFragmentLayoutListener(
    private val fragment: SearchResultTypeFragment,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val screenHeight = fragment.fastScreen.height
        // Layout passes that report height 0 are skipped, so the listener stays registered until a
        // nonzero height arrives.
        if (screenHeight > 0) {
            fragment.fastScreen.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val params =
                fragment.vFastDivider.layoutParams

            params.height = screenHeight

            // Assigning layoutParams back makes Android apply the new height through a fresh
            // layout request.
            fragment.vFastDivider.layoutParams =
                params
        }
    }
}
