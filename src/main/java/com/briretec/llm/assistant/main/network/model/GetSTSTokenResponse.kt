/*
 * Wraps the token payload in a data field that must be non-null.
 */
package com.briretec.llm.assistant.main.network.model

data class GetSTSTokenResponse(
    val data: GetSTSTokenResponseData
)
