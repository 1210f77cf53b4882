/*
 * Hides the given view by setting it to GONE when invoked.
 */
package com.briretec.llm.assistant.main.qa

import android.view.View

private class MemberToastHider(
    private val view: View
): Function0<Unit> {
    override fun invoke() {
        view.visibility = View.GONE
    }
}
