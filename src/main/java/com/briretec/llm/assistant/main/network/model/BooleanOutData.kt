/*
 * Response that wraps a single non-null boolean result.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class BooleanOutData(val result: Boolean): IMTOPDataObject, Serializable
