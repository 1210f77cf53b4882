/*
 * Event object carrying one flag, showInput, which defaults to true.
 */
package com.briretec.llm.assistant.main.chat.event

class CloseHomeDrawerEvent(val showInput: Boolean = true)
