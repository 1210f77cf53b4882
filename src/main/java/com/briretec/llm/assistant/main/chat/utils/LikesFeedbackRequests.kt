package com.briretec.llm.assistant.main.chat.utils

import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import mtopsdk.mtop.domain.IMTOPDataObject

/**
 * The answer to a like/dislike from the long-press menu: the reasons the user may pick next, and the
 * remaining free count.
 */
class LikesFeedbackOutData(
    val showOptions: List<String>? = null,
    val availableNum: String = ""
) : IMTOPDataObject

private const val AI_TOOL_TYPE = "QA_SEARCH_SUMMARY"

private suspend fun MtopBusiness.likesFeedback(messageId: String, type: String, content: String = ""): MtopResult<LikesFeedbackOutData> =
    request(FeedbackInData(messageId, AI_TOOL_TYPE, type, content, messageId), LikesFeedbackOutData::class.java)

/** 点赞 */
suspend fun MtopBusiness.getLikesUp(messageId: String) = likesFeedback(messageId, "LIKE")

/** 取消点赞 */
suspend fun MtopBusiness.getLikesUpCancel(messageId: String) = likesFeedback(messageId, "CANCEL_LIKE")

/** 点踩 */
suspend fun MtopBusiness.getLikesDown(messageId: String) = likesFeedback(messageId, "DISLIKE")

/** 取消点踩 */
suspend fun MtopBusiness.getLikesDownCancel(messageId: String) = likesFeedback(messageId, "CANCEL_DISLIKE")

/** 点踩原因：选中的原因序号 */
suspend fun MtopBusiness.getLikesDownTag(messageId: String, tagId: Int) =
    likesFeedback(messageId, "DISLIKE", tagId.toString())

/** 点赞原因：选中的原因序号 */
suspend fun MtopBusiness.getLikesUpTag(messageId: String, tagId: Int) =
    likesFeedback(messageId, "LIKE", tagId.toString())
