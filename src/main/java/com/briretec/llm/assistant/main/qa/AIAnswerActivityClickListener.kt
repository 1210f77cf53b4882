/*
 * Routes view clicks to the activity's autoCancelByUI and labels the click source with the classId
 * fixed at construction.
 */
package com.briretec.llm.assistant.main.qa

import android.view.View

/**
 * Click listener class to replace lambda
 */
class AIAnswerActivityClickListener(
    private val activity: AIAnswerActivity,
    private val classId: Int
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        // classId 0 reports "back_button"; any other value reports "input_box".
        when (classId) {
            0 -> activity.autoCancelByUI("back_button")
            else -> activity.autoCancelByUI("input_box")
        }
    }
}
