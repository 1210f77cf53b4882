/*
 * Event reporting an item's collected state with its id and trace id; target defaults to the
 * foreground activity that AppGlobals holds when the event is built.
 */
package com.briretec.llm.assistant.main.search.event

import android.app.Activity
import com.briretec.llm.assistant.main.utils.AppGlobals

class NotifyCollectionStateEvent(
    val state: Int,
    val id: String = "",
    val traceId: String = " ",
    val isSentPoint: Boolean = true,
    val target : Activity? = AppGlobals.foregroundActivity
) {
    companion object {
        /**
         * The two state values defined here: 1 means collected, 2 means not.
         */
        const val COLLECTION_STATE_YES = 1
        const val COLLECTION_STATE_NO = 2
    }
}
