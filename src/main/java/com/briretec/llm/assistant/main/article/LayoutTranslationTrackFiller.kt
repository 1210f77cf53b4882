/*
 * Builds click-tracking params from the activity's trackParams plus a current_status value chosen
 * from the layout translation state.
 */
package com.briretec.llm.assistant.main.article

import com.briretec.llm.assistant.component.LayoutTranslationTipView.LayoutTranslationEnum

internal class LayoutTranslationTrackFiller(
    private val activity: ReadArticleActivity,
    private val lte: LayoutTranslationEnum,
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        trackClicked.putAll(activity.trackParams)
        // current_status is written after putAll, so it overrides any current_status in
        // trackParams; any state not listed here reports back_original.
        when (lte) {
            LayoutTranslationEnum.NORMAL -> {
                trackClicked["current_status"] = "begin"
            }

            LayoutTranslationEnum.PROGRESS_STATE -> {
                trackClicked["current_status"] = "running"
            }

            LayoutTranslationEnum.TRANSLATION_SUCCESS_STATE -> {
                trackClicked["current_status"] = "read_layout_translation"
            }

            else -> {
                trackClicked["current_status"] = "back_original"
            }
        }
    }
}
