/*
 * Overview response whose only field, isCollect, may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class OverviewOutData(
    val isCollect: Boolean?,
) : IMTOPDataObject, Serializable
