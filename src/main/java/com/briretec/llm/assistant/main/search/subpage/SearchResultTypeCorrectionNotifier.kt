/*
 * Posts the correction text as a NotifyCorrectionInfoEvent on the default EventBus, using an empty
 * string when the text is null.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.search.event.NotifyCorrectionInfoEvent

import de.greenrobot.event.EventBus

object SearchResultTypeCorrectionNotifier : Function1<String?, Unit> {
    override fun invoke(correctionInfo: String?) {
        EventBus.getDefault().post(NotifyCorrectionInfoEvent(correctionInfo ?: ""))
    }
}
