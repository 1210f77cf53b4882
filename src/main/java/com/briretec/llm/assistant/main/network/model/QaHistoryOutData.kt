/*
 * Holds a qa history page; every setter is private, so outside code can only read the fields, and
 * all of them start null.
 */
package com.briretec.llm.assistant.main.network.model

class QaHistoryOutData : BaseOutData() {

    var qaContentList: QaChatContentListData? = null
        private set

    var title: String? = null
        private set

    var isDeduction: Boolean? = null
        private set

    var isNeedDeduction: Boolean? = null
        private set

    var sessionId: String? = null
        private set
}
