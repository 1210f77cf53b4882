/*
 * Response with two nullable lists of tree items, one of root nodes and one of leaf nodes.
 */
package com.briretec.llm.assistant.main.network.model

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class SearchDrugAndDiseasesOutData(
    val rootNodes: List<SearchDrugAndDiseasesItem>?,
    val leafNode: List<SearchDrugAndDiseasesItem>?
) : IMTOPDataObject, Serializable
