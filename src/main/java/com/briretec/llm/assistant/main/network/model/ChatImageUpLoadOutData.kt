/*
 * Response of the file upload call: a nullable list of ChatImageInfo entries.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatImageUpLoadOutData(val ossInfoList: List<ChatImageInfo>? = null): IMTOPDataObject, Serializable
