/*
 * Runs the ReadArticleActivity handler that matches a bottom-bar button id, and can be passed
 * around as a plain no-argument callback.
 */
package com.briretec.llm.assistant.main.article

internal class BottomBarButtonAction(
    private val button: JsButton,
    private val activity: ReadArticleActivity,
) : () -> Unit {
    override fun invoke() {
        // Ids other than "1", "2" or "3" fall through and do nothing.
        when (button.id) {
            "1" -> {
                activity.handleBottomTranslationClick()
            }
            "2" -> {
                activity.handleDownloadClick(button.downLoadType)
            }
            "3" -> {
                activity.handleCategoryClick()
            }
        }
    }
}
