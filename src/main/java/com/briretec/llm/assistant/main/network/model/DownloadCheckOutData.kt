/*
 * Download-check result whose nullable allowed flag may be absent.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class DownloadCheckOutData(val allowed:Boolean?): IMTOPDataObject, Serializable
