/*
 * Wraps a nullable list of ListModelItem entries as a serializable MTOP data object.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ListModelOutData(val result: List<ListModelItem>?): IMTOPDataObject, Serializable
