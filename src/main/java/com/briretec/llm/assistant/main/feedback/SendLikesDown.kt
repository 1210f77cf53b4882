package com.briretec.llm.assistant.main.feedback

import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackContentQueryInData

import kotlin.coroutines.suspendCoroutine

import mtopsdk.mtop.domain.MethodEnum

/**
 * A dislike starts here: the reasons the server offers for the view's tool type
 * (feedback.content.query), which AnswerLikesView shows before the dislike is sent.
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun sendLikesDown(view: AnswerLikesView): MtopResult<FeedbackContentOutData> =
    suspendCoroutine<Any?> { continuation ->
        view.business.request(
            FeedbackContentQueryInData(view.aiToolType),
            FeedbackContentOutData::class.java,
            10 * 1000,
            null,
            MethodEnum.GET,
            ContentOutDataRequestListener(continuation)
        )
    } as MtopResult<FeedbackContentOutData>
