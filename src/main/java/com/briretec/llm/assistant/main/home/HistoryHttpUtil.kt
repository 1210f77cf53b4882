package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.getRetMsg
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.taobao.selvodor.business.`in`.CollectionHistoryInData
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * History requests made outside a view model: renaming a multiple question-answer session.
 */
object HistoryHttpUtil {

    /**
     * Renames the session; callback gets (success, error message or null, retCode) on the main
     * thread.
     */
    fun updateHistoryTitle(sessionId: String?, title: String, callback: (Boolean, String?, String?) -> Unit) {
        MainScope().launch {
            val inData = CollectionHistoryInData().apply {
                API_NAME = "mtop.briretec.doctor.llm.multiple.qa.rename"
                this.sessionId = sessionId
                titleName = title
            }
            val result = MtopBusiness().request(inData, ResponseOutData::class.java)
            if (result.isApiSuccess) {
                callback(true, null, result.retCode)
            } else {
                callback(false, result.getRetMsg(), result.retCode)
            }
        }
    }
}
