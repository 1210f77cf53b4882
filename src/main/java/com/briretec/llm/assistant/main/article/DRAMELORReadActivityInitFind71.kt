/*
 * Applies a search result count by storing it as the find total and setting the current match to 1
 * when any exist, else 0.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.utils.toast

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitFind71(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(it: Int) {

        val findTotal = activity.viewModel.getFindTotal()
        val total = it
        findTotal.setValue(total)


        val findCurrent = activity.viewModel.getFindCurrent()
        // Any count of zero or below, e.g. -1, sets current to 0 and shows the toast, while the
        // total keeps the raw value.
        val current = if (it > 0) 1 else 0
        findCurrent.setValue(current)
        if (it > 0) {
            activity.hideIMM()
        } else {
            val message = "\u672a\u67e5\u627e\u5230\u5185\u5bb9"
            message.toast()
        }
    }
}
