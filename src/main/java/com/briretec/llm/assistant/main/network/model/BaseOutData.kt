/*
 * Common base for responses, holding a mutable trace id that subclasses inherit.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

abstract class BaseOutData : IMTOPDataObject, Serializable {
    var globalTraceId: String? = null
}
