/*
 * Smoothly scrolls the content view vertically to the offset of the analysis view's bottom edge,
 * leaving x at 0.
 */
package com.briretec.llm.assistant.main.qa

class ScrollToAnalysisAction(private val activity: AIAnswerActivity) : () -> Unit {
    override fun invoke() {
        activity.svContent.smoothScrollTo(0, activity.analysisView.bottom)
    }
}
