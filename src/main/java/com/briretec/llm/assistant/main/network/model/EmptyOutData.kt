/*
 * Response holding a single nullable result of any type.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class EmptyOutData(val result: Any?):IMTOPDataObject,Serializable
