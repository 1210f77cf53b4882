/*
 * Event carrying a query correction result string, which is empty unless one is given.
 */
package com.briretec.llm.assistant.main.search.event

class NotifyCorrectionInfoEvent(
    val queryCorrectRes: String = ""
)
