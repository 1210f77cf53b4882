/*
 * Sealed base for payment parameters; strategies check the concrete subtype.
 */
package com.briretec.llm.assistant.main.payment

sealed class PaymentParams
