/*
 * Listens for the HTML file load: on failure it logs and commits a failure to AHMonitor, and on
 * success it logs, highlights and jumps to the view model's highlight text, then commits success.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.client.monitor.AHMonitor
import com.briretec.llm.assistant.main.utils.log
import com.dramelor.sdk.inter.ILoadHtmlFileInterface

class DRAMELORReadActivityInitViewModel11(
    private val activity: DRAMELORReadActivity
) : ILoadHtmlFileInterface.OnLoadFinishedListener {
    override fun onLoadFailed() {
        "onLoadFailed".log(activity.TAG)
        AHMonitor.commitFail("dramelor","load","-2","")
    }

    override fun onLoadFinished() {
        val TAG = activity.TAG
        "onLoadFinished".log(TAG)
        val viewModel = activity.viewModel
        val highlightText = viewModel.getHighlightText()
        activity.highlightAndJumpText(highlightText)
        AHMonitor.commitSuccess("dramelor","load")
    }
}
