/*
 * Shows a feedback questionnaire dialog for one chat message: the user picks a satisfied or
 * unsatisfied answer, ticks one or more reasons in a two-column grid, and submits them. show()
 * first fills the reason lists, title and description from a cached JSON copy and opens the dialog
 * at once if that copy parses. Unless the cached text fails to parse, it then queries the server,
 * refreshing the lists and the cache, or opening the dialog late if nothing was cached. Submission
 * sends the chosen answer and reasons with messageId, and any successful response closes the
 * dialog. goodList, badList, feedbackType, title and desc are shared state: the lazily built
 * dialog reads them, and the network coroutines running in MainScope write them.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.client.usertrack.UserTrackHelper
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.FeedbackContentOutData
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackContentQueryInData
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitInData
import com.briretec.llm.assistant.main.network.model.FeedbackSubmitOutData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.chad.library.adapter4.BaseQuickAdapter
import com.taobao.selvodor.business.GsonHelper
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import de.greenrobot.event.EventBus

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

import kotlin.coroutines.resume

/**
 * method, when given, supplies extra tracking parameters that are merged in on a granted reward.
 * messageId is read only at submit time, as both the feedback target and the trace id.
 */
class QaChatQuestionnaireSurveyDialog(
    val mContext: Context,
    val fm: FragmentManager,
    var messageId: String,
    val method: (() -> Map<String, String>)? = null

) {
    /**
     * Coroutine scope on the main dispatcher, so code after each suspended request, including list
     * and dialog updates, runs on the main thread.
     */
    private val scope by lazy {
        MainScope()
    }
    private val mtop by lazy {
        MtopBusiness()
    }
    /**
     * Options for the satisfied and unsatisfied answers. The grid mutates each item's selected
     * flag in place, so these lists also hold the current ticks for the answer being shown.
     */
    private val goodList by lazy { mutableListOf<FeedbackContentItemData>() }
    private val badList by lazy { mutableListOf<FeedbackContentItemData>() }
    private lateinit var tvSatisfactionLike: TextView
    private lateinit var tvSatisfactionUnLike: TextView
    private lateinit var tvSatisfactionContent: TextView
    private var title = ""   // 反馈标题
    private var desc = ""     //反馈描述

    /**
     * Grid adapter. Tapping a row flips that item's selected flag and writes the item back at its
     * position, so the row is rebound with the matching background.
     */
    private val mAdapter by lazy {
        FeedbackContentAdapter(mutableListOf()).apply {
            setOnItemClickListener { adapter, _, position ->
                val item = adapter.items[position]
                item.selected = !item.selected
                adapter[position] = item
            }
        }
    }
    /**
     * Either "LIKE" or "UNLIKE". It is sent as the feedback type on submit, and the two answer
     * buttons use it to ignore taps on the answer already chosen.
     */
    private var feedbackType = "LIKE"
    /**
     * The last server content serialized as JSON, persisted through SpDelegate under
     * "ali_feedback_content". A blank value means there is no usable cache, which decides whether
     * the dialog opens from the cache or after the fetch, and whether a network-error toast
     * appears.
     */
    private var feedbackContentStr by SpDelegate(
        AppGlobals.application,
        "ali_feedback_content",
        ""
    )
    /**
     * Built once on first access. The build lambda binds views when the dialog content is created
     * and reads title and desc at that moment, so both must be filled before the dialog is shown.
     */
    private val dialog by lazy {
        BaseDialog().setFragmentManager(fm).setDialogView(R.layout.lay_ah_aic_qa_chat_questionnaire_survey_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setDismissMethod { mDismissMethod?.invoke() }
            .setBuildMethod { dialog, dialogContentView ->
                if (dialogContentView == null) return@setBuildMethod
                dialogContentView.findViewById<TextView>(R.id.tv_title).text = title
                tvSatisfactionLike = dialogContentView.findViewById(R.id.tv_satisfaction_like)
                tvSatisfactionUnLike = dialogContentView.findViewById(R.id.tv_satisfaction_unlike)
                tvSatisfactionContent = dialogContentView.findViewById(R.id.tv_satisfaction_content)
                tvSatisfactionLike.click {
                    // Repeat taps on the current answer do nothing, so existing ticks survive.
                    // Switching clears every tick in the list about to be shown, so reasons never
                    // carry over from an earlier visit to that answer.
                    if (feedbackType != "LIKE") {
                        feedbackType = "LIKE"
                        tvSatisfactionLike.setBackgroundResource(R.drawable.ah_aic_questionnaire_survey_option_bg_selected)
                        tvSatisfactionUnLike.setBackgroundResource(R.drawable.ah_aic_likes_option_bg_normal)
                        tvSatisfactionLike.typeface = Typeface.DEFAULT_BOLD
                        tvSatisfactionUnLike.typeface = Typeface.DEFAULT
                        tvSatisfactionContent.text = "请选择满意的原因："
                        goodList.forEach { it.selected = false }
                        mAdapter.submitList(goodList)
                    }
                }
                tvSatisfactionUnLike.click {
                    // Mirror of the satisfied branch: restyle both buttons, swap the prompt, clear
                    // the ticks in badList and show it.
                    if (feedbackType != "UNLIKE") {
                        feedbackType = "UNLIKE"
                        tvSatisfactionUnLike.setBackgroundResource(R.drawable.ah_aic_questionnaire_survey_option_bg_selected)
                        tvSatisfactionLike.setBackgroundResource(R.drawable.ah_aic_likes_option_bg_normal)
                        tvSatisfactionUnLike.typeface = Typeface.DEFAULT_BOLD
                        tvSatisfactionLike.typeface = Typeface.DEFAULT
                        tvSatisfactionContent.text = "请选择不满意的原因："
                        badList.forEach { it.selected = false }
                        mAdapter.submitList(badList)
                    }
                }

                val mRv = dialogContentView.findViewById<RecyclerView>(R.id.rv_list)
                // Two columns; the spanSizeLookup below lets a single option use both.
                val manager = GridLayoutManager(mContext, 2)
                // Long options take a full row
                manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With spanCount 2, a 10-character option returns 2 and fills its row,
                        // while a 6-character option returns 1, so two such options sit side by
                        // side. Null content counts as length 0 and takes one column.
                        if (mAdapter.items[position].content?.length ?: 0 > 8) {
                            return manager.spanCount
                        } else {
                            return 1
                        }
                    }
                }
                mRv.layoutManager = manager
                mRv.adapter = mAdapter
                // The initial list is the satisfied reasons, so feedbackType is reset to "LIKE"
                // to match.
                feedbackType = "LIKE"
                mAdapter.submitList(goodList)

                val tvSubmit = dialogContentView.findViewById<TextView>(R.id.tv_submit)
                tvSubmit.text = desc
                tvSubmit.click {
                    // Only ticked items in the list being shown are sent, joined by commas; for
                    // example, ticks on "A" and "B" give "A,B". With no ticks the string is empty,
                    // and a toast asks for a choice instead of submitting.
                    val list = mAdapter.items.filter { it.selected }
                    val string = list.joinToString(",") { it.content ?: "" }
                    if (string.isBlank()) {
                        toast("请选择原因")
                    } else {
                        submitQuestionnaireSurvey(feedbackType, string)
                    }
                }

                // The dialog here is the parameter passed to the build lambda, not the outer lazy
                // property.
                dialogContentView.findViewById<View>(R.id.iv_close).click { dialog?.dismiss() }
            }
    }


    /**
     * Fills the option lists in two stages: cached JSON first, for an immediate dialog, then a
     * server query whose result replaces both the lists and the cache.
     */
    private fun getQuestionnaireSurveyData() {
        // With a cache, the lists, title and desc are loaded and the dialog is shown before the
        // network call. A cache that parses to null ends the method, so no fetch happens.
        if (!feedbackContentStr.isNullOrBlank()) {
            val content = GsonHelper.getInstance().fromJson(feedbackContentStr, FeedbackContentOutData::class.java)
            if (content != null) {
                goodList.clear()
                goodList.addAll(content.feedbackGoodContents!!.map { FeedbackContentItemData(it, false) })
                badList.clear()
                badList.addAll(content.feedbackBadContents!!.map { FeedbackContentItemData(it, false) })
                title = content.title.orEmpty()
                desc = content.desc.orEmpty()
            } else {
                return
            }
            dialog.show()
        }

        // Runs whether or not the cache was used, unless the parse above returned null.
        scope.launch {
            val data = FeedbackContentQueryInData("QA_MSQ")
            data.API_NAME = "mtop.briretec.doctor.llm.feedback.content.queryV1"
            val response: MtopResult<FeedbackContentOutData> = try {
                // Upper bound on the whole request. On expiry the coroutine is cancelled, which
                // fires the invokeOnCancellation handler below, and the result is mapped to a
                // TIMEOUT failure.
                withTimeout(60000L) {
                    // Turns the listener-based mtop.request into a suspend call that resumes with
                    // a single MtopResult.
                    suspendCancellableCoroutine<MtopResult<FeedbackContentOutData>> { continuation ->
                        var remoteBusiness: RemoteBusiness? = null
                        // The handler captures the variable, not its value, so it sees
                        // remoteBusiness once it is assigned below. If cancellation comes before
                        // the assignment, there is nothing to destroy.
                        continuation.invokeOnCancellation {
                            loge("Request cancelled, cancelling network request")
                            remoteBusiness?.destroy()
                        }
                        try {
                            remoteBusiness = mtop.request(
                                data,
                                FeedbackContentOutData::class.java,
                                10000,
                                null,
                                MethodEnum.GET,
                                object : IRemoteBusinessRequestListenerCompat {
                                    override fun onError(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        apiResult: MtopResponse?
                                    ) {
                                        // The isCompleted check stops a late callback, such as one
                                        // arriving after a timeout, from resuming the continuation
                                        // a second time.
                                        if (!continuation.isCompleted) {
                                            val traceId = if (apiResult != null) {
                                                try {
                                                    // The trace id is the first value of the
                                                    // x-eagleeye-id header. An empty value list makes
                                                    // get(0) throw, which is caught and gives null.
                                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                                            )
                                        }
                                    }

                                    override fun onSuccessCompat(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        data: Any?,
                                        response: MtopResponse?
                                    ) {
                                        if (!continuation.isCompleted) {
                                            val traceId = if (response != null) {
                                                try {
                                                    response.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.success(
                                                    data as? FeedbackContentOutData,
                                                    traceId,
                                                    response?.retCode,
                                                    response?.retMsg
                                                )
                                            )
                                        }
                                    }
                                })
                        } catch (e: Exception) {
                            // Handles a request that throws before any listener callback by
                            // turning it into an EXCEPTION failure, so the coroutine still
                            // resumes.
                            if (!continuation.isCompleted) {
                                continuation.resume(MtopResult.failure(null, "EXCEPTION", e.message ?: "请求启动失败"))
                            }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // Reached because this timeout catch comes before the generic Exception catch,
                // which would otherwise also match a TimeoutCancellationException and report it as
                // EXCEPTION.
                loge("Request timeout after 60000ms for request: ${data.javaClass.simpleName}")
                MtopResult.failure(null, "TIMEOUT", "请求超时，请稍后重试")
            } catch (e: Exception) {
                loge("Request failed with exception", e)
                MtopResult.failure(null, "EXCEPTION", e.message ?: "请求异常")
            }
            val responseData = response.data
            if (response.isSuccess && responseData != null) {
                // Both lists must be non-empty. Otherwise the cache is cleared, so the next show()
                // neither opens from it nor suppresses the error toast; if there was no earlier
                // cache, the dialog stays hidden.
                if (!responseData.feedbackGoodContents.isNullOrEmpty() && !responseData.feedbackBadContents.isNullOrEmpty()) {
                    goodList.clear()
                    goodList.addAll(responseData.feedbackGoodContents.map { FeedbackContentItemData(it, false) })
                    badList.clear()
                    badList.addAll(responseData.feedbackBadContents.map { FeedbackContentItemData(it, false) })
                    title = responseData.title.orEmpty()
                    desc = responseData.desc.orEmpty()
                    // Refreshes the grid in case the dialog is already open from the cached copy.
                    mAdapter.notifyDataSetChanged()
                    // The cache still holds its old value here, since it is written only
                    // afterwards. A blank value therefore means the dialog has not been shown yet.
                    if (feedbackContentStr.isNullOrBlank()) {
                        dialog.show()
                    }
                    feedbackContentStr = GsonHelper.getInstance().toJson(response.data)
                } else {
                    feedbackContentStr = ""
                }
            } else {
                // A failed fetch stays silent when the dialog is already on screen from the cache.
                if (feedbackContentStr.isNullOrBlank()) {
                    toast("网络连接不稳定")
                }
            }
        }
    }

    /**
     * Sends the chosen answer and the comma-joined reasons for messageId, which also serves as the
     * trace id.
     */
    private fun submitQuestionnaireSurvey(feedbackType: String, feedbackContent: String? = null) {
        scope.launch {
            val data = FeedbackSubmitInData(messageId, feedbackType = feedbackType, feedbackContent = feedbackContent, traceId = messageId)
            val response: MtopResult<FeedbackSubmitOutData> = try {
                withTimeout(60000L) {
                    // Same callback-to-suspend pattern as the content query, with the same
                    // timeout, single-resume guard, header trace id and cancellation handling.
                    suspendCancellableCoroutine<MtopResult<FeedbackSubmitOutData>> { continuation ->
                        var remoteBusiness: RemoteBusiness? = null
                        continuation.invokeOnCancellation {
                            loge("Request cancelled, cancelling network request")
                            remoteBusiness?.destroy()
                        }
                        try {
                            remoteBusiness = mtop.request(
                                data,
                                FeedbackSubmitOutData::class.java,
                                10000,
                                null,
                                MethodEnum.GET,
                                object : IRemoteBusinessRequestListenerCompat {
                                    override fun onError(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        apiResult: MtopResponse?
                                    ) {
                                        if (!continuation.isCompleted) {
                                            val traceId = if (apiResult != null) {
                                                try {
                                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, traceId)
                                            )
                                        }
                                    }

                                    override fun onSuccessCompat(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        data: Any?,
                                        response: MtopResponse?
                                    ) {
                                        if (!continuation.isCompleted) {
                                            val traceId = if (response != null) {
                                                try {
                                                    response.headerFields?.get("x-eagleeye-id")?.get(0)
                                                } catch (e: Exception) {
                                                    loge("safeCall", e)
                                                    null
                                                }
                                            } else {
                                                null
                                            }
                                            continuation.resume(
                                                MtopResult.success(
                                                    data as? FeedbackSubmitOutData,
                                                    traceId,
                                                    response?.retCode,
                                                    response?.retMsg
                                                )
                                            )
                                        }
                                    }
                                })
                        } catch (e: Exception) {
                            if (!continuation.isCompleted) {
                                continuation.resume(MtopResult.failure(null, "EXCEPTION", e.message ?: "请求启动失败"))
                            }
                        }
                    }
                }
            } catch (e: TimeoutCancellationException) {
                loge("Request timeout after 60000ms for request: ${data.javaClass.simpleName}")
                MtopResult.failure(null, "TIMEOUT", "请求超时，请稍后重试")
            } catch (e: Exception) {
                loge("Request failed with exception", e)
                MtopResult.failure(null, "EXCEPTION", e.message ?: "请求异常")
            }
            // Any successful response with data closes the dialog. A failure only shows a toast
            // and leaves the dialog open, so the user can submit again.
            if (response.isSuccess && response.data != null) {
                val responseData = response.data!!
                // When grantSuccess is true, a MemberPaySuccessEvent is posted on the default
                // EventBus and a custom tracking event is recorded.
                if (responseData.grantSuccess == true) {
                    EventBus.getDefault().post(
                        MemberPaySuccessEvent(
                            paySuccessShowText = "来源问卷"
                        )
                    )
                    toast(responseData.grantMessage ?: "领取成功")
                    val trackParams = mutableMapOf<String,String>()
                    // Caller-supplied parameters go in first, so the fixed spm, available_num and
                    // type keys below overwrite any that clash.
                    method?.let {
                        trackParams.putAll(it.invoke())
                    }
                    trackParams["spm"] = "a2jk0e.task.send_vip.succ"
                    trackParams["available_num"] = responseData.availableCount.toString()
                    trackParams["type"] = "QUESTION"
                    UserTrackHelper.custom(
                        "/BrireTecMall.ali_dr.task",
                        "/BrireTecMall.ali_dr.task_send_vip_succ",
                        "",
                        "",
                        trackParams
                    )
                } else {
                    // The message falls back from grantMessage to the server's retMsg, then to a
                    // default thank-you text.
                    toast(responseData.grantMessage ?: response.retMsg ?: "感谢反馈")
                }
                dialog.dismiss()
            } else {
                toast("感谢反馈")
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private var mDismissMethod: (() -> Unit)? = null

    /**
     * Registers the callback run on dismissal. It can be set or replaced at any time, because the
     * dialog reads it only when dismissing.
     */
    fun setDismissMethod(dismissMethod: () -> Unit) {
        mDismissMethod = dismissMethod
    }

    /**
     * Changes the message the next submit targets; the value is read when the submit runs, not
     * when the dialog was built.
     */
    fun setMessageIdInfo(messageId: String) {
        this.messageId = messageId
    }

    /**
     * Loads the content and shows the dialog. With neither a cache nor a usable server response,
     * nothing appears except a network toast when the fetch fails.
     */
    fun show() {
        getQuestionnaireSurveyData()
    }

    /**
     * One option row. selected is mutable and the adapter holds these same items, so toggling a
     * row changes the list item itself.
     */
    class FeedbackContentItemData(
        val content: String? = null,
        var selected: Boolean = false,
    )

    /**
     * Binds each option to a CheckBox row: bold with the selected background when ticked, normal
     * otherwise.
     */
    internal class FeedbackContentAdapter(data: List<FeedbackContentItemData>) : BaseQuickAdapter<FeedbackContentItemData, FeedbackContentAdapter.ContentVH>(data) {

        class ContentVH(
            view: View,
            val tvSatisfactionOption: CheckBox = view.findViewById(R.id.tv_satisfaction_option)
        ) : RecyclerView.ViewHolder(view)

        override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ContentVH {
            val view = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_satisfaction_option_item, parent, false)
            return ContentVH(view)
        }

        /**
         * A null item leaves the recycled view as it was.
         */
        override fun onBindViewHolder(holder: ContentVH, position: Int, item: FeedbackContentItemData?) {
            item?.let {
                holder.tvSatisfactionOption.text = item.content
                if (item.selected) {
                    holder.tvSatisfactionOption.setBackgroundResource(R.drawable.ah_aic_questionnaire_survey_option_bg_selected)
                    holder.tvSatisfactionOption.typeface = Typeface.DEFAULT_BOLD
                } else {
                    holder.tvSatisfactionOption.setBackgroundResource(R.drawable.ah_aic_likes_option_bg_normal)
                    holder.tvSatisfactionOption.typeface = Typeface.DEFAULT
                }
            }
        }
    }
}
