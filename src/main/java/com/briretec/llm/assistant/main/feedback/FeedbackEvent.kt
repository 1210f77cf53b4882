/*
 * Holds a page number and trace id for one feedback event.
 */
package com.briretec.llm.assistant.main.feedback

class FeedbackEvent(val page: Int, val traceId: String)
