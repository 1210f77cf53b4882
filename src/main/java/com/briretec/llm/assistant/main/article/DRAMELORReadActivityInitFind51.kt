/*
 * Writes i plus one into the view model's find-current value, so a received 0 becomes 1 and 4
 * becomes 5.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitFind51(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(i: Int) {

        val findCurrent = activity.viewModel.getFindCurrent()
        findCurrent.setValue(i+1)

    }
}
