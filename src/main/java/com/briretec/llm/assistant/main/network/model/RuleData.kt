/*
 * Describes an input rule: input type, hint, a rex string and toast text, all nullable.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class RuleData(
    val inputType: String? = null,
    val hint: String? = null,
    val rex: String? = null,
    val toast: String? = null,
) : IMTOPDataObject, Serializable
