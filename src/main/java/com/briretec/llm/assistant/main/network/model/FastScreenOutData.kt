/*
 * One selectable option as an MTOP data object; only isSelect is mutable, defaulting to false.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class FastScreenOutData(val name: String, val value: String, val key: String = "", var isSelect: Boolean = false) :
    Serializable, IMTOPDataObject
