/*
 * Stores the received index plus one in the view model's find-current value, so an index of 2 is
 * shown as 3.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitFind41(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(range: Int) {

        val findCurrent = activity.viewModel.getFindCurrent()
        findCurrent.setValue(range+1)
    }
}
