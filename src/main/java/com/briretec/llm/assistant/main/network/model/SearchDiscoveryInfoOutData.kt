/*
 * Response carrying a list of discovery items; the list may be null.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

data class SearchDiscoveryInfoOutData(
    val discoveryInfoList: List<DiscoveryItem>?
) : IMTOPDataObject, Serializable
