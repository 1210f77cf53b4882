/*
 * Search condition response with separate condition sets for guides and for literature, both
 * nullable and defaulting to null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class SearchConditionOutData (
    val guideConditionResponseVO : SearchScreenConditionOutData ?=null,
    val literatureConditionResponseVO : SearchScreenConditionOutData ?=null
    ) : IMTOPDataObject, Serializable
