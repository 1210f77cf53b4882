/*
 * Shows a row of recommended query keywords under a chat message and sends exposure and click
 * tracking for them. A caller arms loading with setNeedLoadData, and then bindView takes the view
 * out of its parent, applies the top padding and, only if armed, starts getData. getData fetches
 * keywords on the main scope, rebuilds the rows through setData and inserts this view into the
 * given parent. Each fetch is tied to the parent's window attachment through pendingLoad, so
 * detaching the parent cancels the load and reattaching it restarts the load. onParentScroll feeds
 * checkExposure, which reports each visible keyword once.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.ChatRecommendDataManager
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.isViewVisibleInScrollContainer
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class ChatRecommendKeyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemsContainer: LinearLayout
    private var isNeedLoadData: Boolean = false
    private var onItemClick: ((text: String, index: Int) -> Unit)? = null
    /**
     * Holds the keyword texts already reported as exposed. Entries are never removed, so a word
     * that comes back after a reload is not reported again by this view.
     */
    private val recommendExpMap = mutableSetOf<String>()

    init {
        inflate(context, R.layout.lay_ah_aic_suggest, this)
        itemsContainer = findViewById(R.id.ll_suggest_item_container)
    }

    /**
     * Walks the item rows and reads each keyword from the tag that setData put on the row. With
     * rows "a", "b" and "c", where only "b" is visible inside recyclerView, one event is sent with
     * index "1" and word "b", and later scrolls skip "b".
     */
    private fun checkExposure(recyclerView: RecyclerView) {
        if (itemsContainer.childCount > 0) {
            for (i in 0 until itemsContainer.childCount) {
                val itemView = itemsContainer.getChildAt(i)
                val text = itemView.tag
                if (text is String) {
                    if (!recommendExpMap.contains(text)) {
                        if (itemView.isViewVisibleInScrollContainer(recyclerView)) {
                            recommendExpMap.add(text)
                            trackExposure(
                                "/BrireTecMall.ali_dr.qa",
                                "/BrireTecMall.ali_dr.qa_ai_summary_query_rec_exp",
                                spm = "a2jk0e.qa.ai_summary_query_rec.exp"
                            ) {
                                putAll(context.getPageTrackParams())
                                mTrackParamsBuilder?.invoke()?.let {
                                    putAll(it)
                                }
                                put("index", i.toString())
                                put("word", text)
                                suggestGlobalTraceId?.let {
                                    put("globalTraceId", it)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private var mTrackParamsBuilder: (() -> Map<String, String>)? = null
    private val mScope by lazy { MainScope() }
    /**
     * Holds the listener of the latest getData call. The reattach handler compares itself against
     * this field, so only the newest load can restart.
     */
    private var pendingLoad: View.OnAttachStateChangeListener? = null
    private var suggestGlobalTraceId: String? = null

    private fun getData(
        queryKey: String,
        parent: ViewGroup,
        sessionId: String?,
        messageId: String?,
        ossKeyList: List<String>? = null,
        dataLoadFinishMethod: ((Boolean) -> Unit)? = null
    ) {
        val job = mScope.launch {
            val data =
                ChatRecommendDataManager.getRecommendData(sessionId, messageId, queryKey, ossKeyList)
            val list = data.first
            // An empty or null list leaves the view out of the parent. The finish callback gets
            // false only when the pair's second value is false; when that value is true, nothing
            // is called.
            if (list.isNullOrEmpty()) {
                if (!data.second) {
                    dataLoadFinishMethod?.let {
                        post {
                            it(false)
                        }
                    }
                }
            } else {
                // The trace id is stored before the rows are built, so click and exposure events
                // from those rows carry it.
                suggestGlobalTraceId =
                    ChatRecommendDataManager.getGlobalTraceId(sessionId, messageId)
                setData(list)
                safeAddToParent(parent)
                if (!data.second) {
                    dataLoadFinishMethod?.let {
                        post {
                            it(true)
                        }
                    }
                }
            }
        }
        // A load still running when the target parent leaves the window is dropped, and starts
        // again when the parent is back in the window, unless a bindView came first.
        val detachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                parent.removeOnAttachStateChangeListener(this)
                // A load restarts only if it was cancelled by detachment and no later getData or
                // bindView has replaced pendingLoad. The listener removes itself first, so it acts
                // only once.
                if (job.isCancelled && pendingLoad === this) {
                    getData(queryKey, parent, sessionId, messageId, ossKeyList, dataLoadFinishMethod)
                }
            }
            override fun onViewDetachedFromWindow(v: View) {
                job.cancel()
            }
        }
        pendingLoad = detachListener
        parent.addOnAttachStateChangeListener(detachListener)
        // After a normal finish the listener is dropped. A cancelled job keeps the listener so the
        // reattach handler can restart the load.
        job.invokeOnCompletion {
            if (!job.isCancelled) parent.post { parent.removeOnAttachStateChangeListener(detachListener) }
        }
    }

    /**
     * A view can have only one parent, so it is taken out of any current parent before it is added
     * to the target. If addView still throws IllegalStateException, it removes the view and
     * retries once, and any further failure leaves the view unattached.
     */
    private fun safeAddToParent(parent: ViewGroup){
        try {
            // 先从原父容器移除view
            (this.parent as? ViewGroup)?.removeView(this)
            // 然后添加到目标父容器
            if (this.parent != parent){
                parent.addView(this)
            }
        }catch (e: IllegalStateException){
            // 容错处理，避免崩溃
            (this.parent as? ViewGroup)?.removeView(this)
            try {
                parent.addView(this)
            }catch (stateE: Exception){

            }
        } catch (e: Exception) {
           // 其他异常处理
        }
    }
    
    /**
     * 安全地将View从父容器移除
     */
    private fun safeRemoveFromParent(targetParent: ViewGroup) {
        // Removes the view from both its current parent and the target, so a rebound view stays
        // absent until a new load succeeds.
        try {
            // 从原父容器移除
            (this.parent as? ViewGroup)?.removeView(this)
            // 从目标父容器移除
            targetParent.removeView(this)
        } catch (e: Exception) {
            // 容错处理，避免崩溃
        }
    }

    private fun setData(data: List<String>) {
        // Rebuilding from scratch keeps the row order equal to the list order, which the index in
        // tracking and in onItemClick relies on.
        itemsContainer.removeAllViews()
        data.forEachIndexed { index, text ->
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.lay_ah_aic_suggest_chat_keyword_item, null)
            itemView.tag = text
            itemView.findViewById<TextView>(R.id.tv_suggest_key).text = text
            // A click sends the click event first and then calls onItemClick. With rows "a", "b"
            // and "c", tapping "b" reports index 1 and passes index 1.
            itemView.click {
                trackClicked(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_ai_summary_query_rec_clk",
                    spm = "a2jk0e.qa.ai_summary_query_rec.clk"
                ) {
                    putAll(itemView.context.getPageTrackParams())
                    mTrackParamsBuilder?.invoke()?.let {
                        putAll(it)
                    }
                    put("index", index.toString())
                    put("word", text)
                    suggestGlobalTraceId?.let {
                        put("globalTraceId", it)
                    }
                }
                onItemClick?.invoke(text, index)
            }
            // The first row hides its divider, so dividers appear only between keywords.
            if (index == 0) {
                itemView.findViewById<View>(R.id.tv_suggest_key_divider).visibility = View.GONE
            }
            itemsContainer.addView(itemView)
        }
    }

    fun bindView(
        queryKey: String,
        parent: ViewGroup,
        topMarginDp: Int = 0,
        sessionId: String? = null,
        messageId: String? = null,
        ossKeyList: List<String>? = null,
        dataLoadFinishMethod: ((Boolean) -> Unit)? = null
    ) {
        // 使用安全的方式从父容器移除View
        safeRemoveFromParent(parent)
        // Cleared so that a listener from an earlier cancelled load does not restart that load
        // when the old parent reattaches.
        pendingLoad = null
        setPadding(0, dp2px(topMarginDp), 0, 0)
        if (isNeedLoadData) {
            getData(queryKey, parent, sessionId, messageId, ossKeyList, dataLoadFinishMethod)
            // The flag works once. Later bindView calls only move and pad the view until
            // setNeedLoadData(true) is called again.
            isNeedLoadData = false
        }
    }

    fun onParentScroll(recyclerView: RecyclerView) {
        checkExposure(recyclerView)
    }

    fun setNeedLoadData(needLoadData: Boolean = false) {
        this.isNeedLoadData = needLoadData
    }

    fun setOnItemClick(clickListener: (text: String, index: Int) -> Unit) {
        this.onItemClick = clickListener
    }

    fun setTrackParamsBuilder(trackParamsBuilder: () -> Map<String, String>) {
        this.mTrackParamsBuilder = trackParamsBuilder
    }

}
