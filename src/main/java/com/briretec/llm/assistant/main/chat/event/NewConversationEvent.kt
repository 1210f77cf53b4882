/*
 * Declares a memberless class; instances carry no data, so only their type matters.
 */
package com.briretec.llm.assistant.main.chat.event

class NewConversationEvent
