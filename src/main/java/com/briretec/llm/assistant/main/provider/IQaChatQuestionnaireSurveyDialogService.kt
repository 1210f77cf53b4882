/*
 * Declares an ARouter provider that shows the questionnaire dialog for a Context and an AHUri.
 */
package com.briretec.llm.assistant.main.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.briretec.router.core.AHUri

interface IQaChatQuestionnaireSurveyDialogService: IProvider {

    fun showDialog(context: Context,ahUri: AHUri)
}
