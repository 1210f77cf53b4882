/*
 * Holds one optional router string, which stays null unless the caller supplies it.
 */
package com.briretec.llm.assistant.main.network.model

class KeywordActiveConfigVal(val router: String? = null)
