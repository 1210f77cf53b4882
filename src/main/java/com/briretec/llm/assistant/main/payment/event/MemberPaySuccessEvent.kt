/*
 * Carries an optional success text and a toast flag that defaults to false.
 */
package com.briretec.llm.assistant.main.payment.event

class MemberPaySuccessEvent(
    val paySuccessShowText: String?,
    val showToast: Boolean = false
)
