/*
 * Activity item wrapping a single nullable content string.
 */
package com.briretec.llm.assistant.main.network.model

class UserActivityInfoItem(
    val content: String? = null,
) {

}
