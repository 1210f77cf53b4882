/*
 * Jumps to a picked section by closing the slide-out panel and moving the HTML view to the chosen
 * item's secId.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.views.CateData

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView52(
    private val filterList: List<CateData>,
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(it: Int) {
        // An index outside filterList makes get throw IndexOutOfBoundsException before the panel
        // closes.
        val data = filterList.get(it)
        activity.slideOut()
        val htmlView = activity.getZhHtmlView()
        val secId = data.secId
        htmlView.moveToId(secId)
    }
}
