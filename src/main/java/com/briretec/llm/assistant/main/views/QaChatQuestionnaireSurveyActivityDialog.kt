/*
 * Hosts a QaChatQuestionnaireSurveyDialog over a transparent activity window, so only the dialog
 * is seen. onCreate clears the window background and system bar colours and registers a dismiss
 * callback. It then shows the dialog. Any dismissal, including the one from a back press, finishes
 * the activity with overridePendingTransition(0, 0), which suppresses the exit animation.
 */
package com.briretec.llm.assistant.main.views

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class QaChatQuestionnaireSurveyActivityDialog : AppCompatActivity() {

    /**
     * Lazy, so the dialog is created against this activity's fragment manager only once the
     * activity exists.
     */
    private val dialog:QaChatQuestionnaireSurveyDialog by lazy {
        QaChatQuestionnaireSurveyDialog(
            this,
            supportFragmentManager,
            ""
        )
    }

    private fun setTransparentStatusBar(){
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // From R onward only the bar colours are set. Below R, layout flags also let content draw
        // under the bars. Navigation bar colour is changed only from O.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.R) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.navigationBarColor = Color.TRANSPARENT
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The dismiss callback registered in onCreate also finishes the activity.
        dialog.dismiss()
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        // Registered before show, so any dismissal of the dialog closes this host activity too.
        dialog.setDismissMethod{
            finish()
            overridePendingTransition(0, 0)
        }
        dialog.show()
    }
}
