/*
 * Implements the questionnaire provider registered with ARouter. It shows a
 * QaChatQuestionnaireSurveyDialog on the passed AppCompatActivity or, failing that, on
 * AppGlobals.foregroundActivity. When neither is an AppCompatActivity, it does nothing. Unlike the
 * fill-in-user-info service, it reads nothing from the AHUri.
 */
package com.briretec.llm.assistant.main.provider.impl

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.provider.IQaChatQuestionnaireSurveyDialogService
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.views.QaChatQuestionnaireSurveyDialog
import com.briretec.router.core.AHUri

@Route(path = "/main/questionnaireSendVip")
class QaChatQuestionnaireSurveyDialogServiceImpl: IQaChatQuestionnaireSurveyDialogService {
    /**
     * No setup is required when ARouter creates this provider.
     */
    override fun init(context: Context?) {

    }

    override fun showDialog(context: Context, ahUri: AHUri) {
        if (context is AppCompatActivity) {
            loge("------->>>>>> 展示1")
            val fragmentManager = context.supportFragmentManager
            // The dialog gets the activity, that activity's fragment manager and a fixed empty
            // string, whatever the AHUri holds.
            val dialog = QaChatQuestionnaireSurveyDialog(context,fragmentManager,"")
            dialog.show()
        } else {
            loge("------->>>>>> 展示2")
            // 作为回退方案，尝试获取当前顶层 Activity
            val activity = AppGlobals.foregroundActivity
            if (activity is AppCompatActivity) {
                loge("------->>>>>> 展示3")
                val fragmentManager = activity.supportFragmentManager
                val dialog = QaChatQuestionnaireSurveyDialog(activity,fragmentManager,"")
                dialog.show()
            }
        }
    }

}
