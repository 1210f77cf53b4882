/*
 * Base for search responses, adding whether a query correction is needed and the corrected result.
 */
package com.briretec.llm.assistant.main.network.model

abstract class BaseSearchOutData(
    val needQueryCorrect: Boolean? = null,
    val queryCorrectRes: String? = null,
) : BaseOutData()
