/*
 * Reports an exposure event for the layout-restore button on the PDF translation reading page,
 * attaching the activity's page track params through ExposureTrackFiller.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.main.utils.trackExposure

internal class LayoutRestoreExposureAction(private val activity: ReadArticleActivity) : () -> Unit {
    override fun invoke() {
        trackExposure(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.readtranslation_layout_restore_button_exp",
            spm = "a2jk0e.pdf_readtranslation.layout_restore_button.exp",
            paramsBuilder = ExposureTrackFiller(activity)
        )
    }
}
