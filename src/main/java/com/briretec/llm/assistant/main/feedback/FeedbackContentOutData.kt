/*
 * Plain data object describing feedback option lists, with optional description and title, for
 * MTOP responses.
 */
package com.briretec.llm.assistant.main.feedback

import java.io.Serializable

import mtopsdk.mtop.domain.IMTOPDataObject

class FeedbackContentOutData(
    val feedbackContents: List<String>?,
    val feedbackBadContents: List<String>?,
    val feedbackGoodContents: List<String>?,
    val desc: String? = null,
    val title: String? = null
) : IMTOPDataObject, Serializable
