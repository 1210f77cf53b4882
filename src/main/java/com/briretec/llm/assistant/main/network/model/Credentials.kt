/*
 * Access credentials: key id, secret, security token and an expiration kept as text.
 */
package com.briretec.llm.assistant.main.network.model

data class Credentials(
    val accessKeyId: String,
    val securityToken: String,
    val accessKeySecret: String,
    val expiration: String
)
