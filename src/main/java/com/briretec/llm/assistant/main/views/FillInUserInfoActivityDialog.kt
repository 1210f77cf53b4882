/*
 * Shows the user-info prompt dialog over a transparent activity. onCreate reads four string
 * extras, substitutes a built-in default for any that is absent, hands them to the dialog and
 * shows it. When the dialog's dismiss callback fires or back is pressed, the activity finishes
 * with no transition animation, so only the dialog is seen opening and closing.
 */
package com.briretec.llm.assistant.main.views

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

class FillInUserInfoActivityDialog : AppCompatActivity() {

    /**
     * Lazy, so it is first built in onCreate with this activity's fragment manager.
     */
    private val dialog by lazy { FillInUserInfoDialog(supportFragmentManager) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        val title = intent.getStringExtra("alertTitle") ?: "完成信息填写送VIP"
        val desc = intent.getStringExtra("alertDesc") ?: "本月的50次免费问答已用完"
        val submitDesc = intent.getStringExtra("alertButtonName") ?: "立即填写"
        val router = intent.getStringExtra("alertRouter") ?: ""
        // Set before show so the dialog's fields already hold these values when its build callback
        // reads them.
        dialog.setInfo(title, desc, submitDesc, router)
        dialog.setDismissMethod {
            finish()
            overridePendingTransition(0, 0)
        }
        dialog.show()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dialog.dismiss()
        finish()
        overridePendingTransition(0, 0)
    }

    private fun setTransparentStatusBar() {
        window.setBackgroundDrawableResource(android.R.color.transparent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        } else {
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.TRANSPARENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.navigationBarColor = Color.TRANSPARENT
            }
        }
    }

}
