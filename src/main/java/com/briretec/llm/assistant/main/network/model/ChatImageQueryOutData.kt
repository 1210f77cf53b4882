/*
 * Response of the file query call, holding the returned list of upload results.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatImageQueryOutData(val uploadResults: List<UploadResulData>) : IMTOPDataObject, Serializable
