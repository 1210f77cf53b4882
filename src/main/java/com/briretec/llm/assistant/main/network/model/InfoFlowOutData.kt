/*
 * Response of the feed query: optional showNew and updateFlag flags, a path and a name, all
 * nullable.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable
import mtopsdk.mtop.domain.IMTOPDataObject

class InfoFlowOutData(
    val showNew: Boolean? = false,
    val updateFlag: Boolean? = false,
    val path: InfoFlowPathData? = null,
    val showName: String? = null
) : IMTOPDataObject, Serializable
