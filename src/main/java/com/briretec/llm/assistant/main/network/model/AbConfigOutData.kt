/*
 * Response of the ab config call: a nullable map from string keys to string values.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class AbConfigOutData(
    val data: Map<String, String>? = null,
) : IMTOPDataObject, Serializable
