/*
 * Recommendation response holding a nullable list of recommendation items.
 */
package com.briretec.llm.assistant.main.network.model

class RecommendOutData(
    val recommendList: List<RecommendItem>?,
) : BaseOutData()
