/*
 * Response holding the single Boolean outcome of the document operation check.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class PdfRoleCheckOutData(
    val result: Boolean,
) : IMTOPDataObject, Serializable
