/*
 * Handles a send confirmation by recording a click event for the current page, with extra
 * parameters added by DRAMELORReadActivityInitView3131, and then asking the view model to send
 * email with the received string.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.utils.trackClicked

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView313(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        val pageName = activity.pageName()
        val trackParamsAppender = DRAMELORReadActivityInitView3131(activity)
        trackClicked(pageName,"/BrireTecMall.ali_dr.ordered_send_confrm_clk",null,null,"a2jk0e.ordered.send_confrm.clk",trackParamsAppender)


        // The click is tracked before sendEmail runs, so it is recorded even if sending throws.
        val viewModel = activity.viewModel
        viewModel.sendEmail(it)
    }
}
