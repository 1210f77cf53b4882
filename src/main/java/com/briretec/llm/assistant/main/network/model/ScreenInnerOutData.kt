/*
 * Selectable option with a name and value; key defaults to empty, and isSelect is mutable and
 * starts false.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class ScreenInnerOutData(
    val name: String,
    val value: String,
    val key: String = "",
    var isSelect: Boolean = false
) : IMTOPDataObject, Serializable {
}
