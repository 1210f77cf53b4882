/*
 * Drives a bottom dialog over a list of quoted search items (mData), with a current position and,
 * for that position, an "original" button that saves or opens the source document and an optional
 * translate toggle. show() starts fetching overview data for the current item and the others, plus
 * a pre-translation, and then shows a lazily built BaseDialog. Fetched paper and guideline
 * overviews are cached by docId; getButtonList reads them to label the original button, and
 * openOriginal and resolveReadRouter read them to build the page route. A save to the knowledge
 * base sets downloadingDocId and registers the doc with knowledgeStateQueryLooper, whose callback
 * leads to downloadFinish. Dismissing the dialog cancels all polling, and every coroutine here is
 * launched on the Main dispatcher.
 */
package com.briretec.llm.assistant.main.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.KnowledgeDownloadState
import com.briretec.llm.assistant.main.knowledge.KnowledgeStateQueryLooper
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ButtonData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.network.model.KnowledgeSaveOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.PaperOverviewOutData
import com.briretec.llm.assistant.main.search.DocShowStatusEnum
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.hasParams
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pl.droidsonroids.gif.GifImageView

/**
 * Values stored in MultiSearchItem.showTranslateChunk; SHOWING and LOADING are both treated as
 * "translated" when colouring the button and when a click toggles back to the original.
 */
const val TRANSLATE_HIDE = 0
const val TRANSLATE_SHOWING = 1

const val TRANSLATE_LOADING = 2

/**
 * Items in mData are mutated in place (translate state, adapter refreshes). With the default
 * initPos of -1, show() and both update methods skip all per-item work until currentPos is moved
 * into range. trackParamsBuilder is only handed to the dialog setup.
 */
class AiAnswerQuoteListBottomDialog(
    internal val mData: List<MultiSearchItem>,
    val mContext: Context,
    val fm: FragmentManager,
    internal val initPos: Int = -1,
    trackParamsBuilder: () -> Map<String, String>,
) {
    /**
     * Stays null until assigned elsewhere; the notifyItemChanged calls use ?. and are skipped
     * while it is null.
     */
    internal var mAdapter: MultiSearchResultAdapter? = null

    /**
     * Index into mData; every method that reads it first checks 0 <= currentPos < mData.size.
     */
    internal var currentPos = initPos

    /**
     * DocIds whose translation request is in flight; they are added before each launch so that
     * repeated calls for the same doc do not start a second request.
     */
    internal val translatingDocIds = mutableSetOf<String>()
    /**
     * DocId currently being saved; while it equals the current item's docId, the original button
     * shows the downloading label and the gif.
     */
    internal var downloadingDocId: String? = null

    /**
     * lateinit views: they must be assigned before updateDownloadBtnStatus,
     * updateTranslateBtnStatus or the button animations run, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var llTranslateBtn: LinearLayout
    internal lateinit var originalBtn: LinearLayout
    private var btnAnimator: ValueAnimator? = null
    /**
     * originalBtnWith is the original button's width when the translate button is visible, and
     * translateBtnMaxWith its width once the translate button is gone; both animations interpolate
     * between these two.
     */
    internal var originalBtnWith: Int = 0
    internal var translateBtnMaxWith: Int = 0
    internal var translateBtnWith: Int = 0

    /**
     * Every launch in this class starts on the main thread, so the shared sets, maps and views are
     * read and written there.
     */
    internal val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Created on first access; it polls save state for docIds added in saveToKnowledge and reports
     * changes to DownloadFinishCallback bound to this dialog.
     */
    internal val knowledgeStateQueryLooper: KnowledgeStateQueryLooper by lazy {
        KnowledgeStateQueryLooper(
            coroutineScope
        ).apply {
            onStateChange = DownloadFinishCallback(this@AiAnswerQuoteListBottomDialog)
        }
    }
    internal val repository: QuoteDialogRepository = QuoteDialogRepository()
    /**
     * Overview caches keyed by docId. A key being present is what preloadDocInfo treats as
     * "loaded", and getButtonList, resolveReadRouter and downloadFinish read the entries.
     */
    internal val paperOverviewDataList: MutableMap<String, PaperOverviewOutData> = mutableMapOf()
    internal val guidelineOverviewDataList: MutableMap<String, GuidelineOverviewOutData> = mutableMapOf()
    /**
     * DocIds with an overview fetch in flight; preloadDocInfo returns early for them.
     */
    internal val docInfoLoading = mutableSetOf<String>()

    /**
     * Built on the first show(). The dismiss hook stops every state query, so no download callback
     * arrives after the dialog closes.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_ai_answer_quote_list_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setTag("AiAnswerQuoteListBottomDialog")
            .setImmersive(true)
            .setDismissMethod {
                knowledgeStateQueryLooper.cancelAll()
            }
            .setBuildMethod(AiAnswerQuoteDialogSetup(this, trackParamsBuilder))
    }

    /**
     * Resets every item to the original text, so each dialog opens untranslated whatever state the
     * items kept from earlier use.
     */
    init {
        for (item in mData) {
            item.showTranslateChunk = TRANSLATE_HIDE
        }
    }

    /**
     * Handles a state update from the looper. Any state other than DOWNLOAD_SUCCESS falls back to
     * handleJump for the matching item with source "chunk_pop". On success it shows a toast and
     * opens the document from the cached overview; if neither cache holds the docId, nothing opens
     * after the toast.
     */
    internal fun downloadFinish(docItem: KnowledgeContentItem?) {
        if (docItem == null) {
            return
        }
        val docId = docItem.docId ?: return
        if (docItem.downloadState != KnowledgeDownloadState.DOWNLOAD_SUCCESS.type) {
            val multiSearchItem = mData.firstOrNull { it.docId == docId }
            if (multiSearchItem != null) {
                handleJump(multiSearchItem, "chunk_pop")
            }
            return
        }
        toast("已加入默认知识库")
        // Papers pass an empty outContentId, so when no read router applies they open through
        // /article/read. Guidelines pass their own outContentId, which picks /article/dramelor when
        // it is not blank.
        if (paperOverviewDataList[docId] != null) {
            val data = paperOverviewDataList[docId]
            openOriginal(data?.docId, "", data?.docType)
        } else if (guidelineOverviewDataList[docId] != null) {
            val data = guidelineOverviewDataList[docId]
            openOriginal(data?.docId, data?.outContentId, data?.docType)
        }
    }

    /**
     * Label precedence: downloading, then drug ("online read"), then the SHOW_DOWNLOAD button's
     * name, then the SHOW_SOURCE button's name, then a fixed fallback. Example: a guideline whose
     * buttons hold only a SHOW_SOURCE entry named "Source" gets the label "Source" with the gif
     * hidden.
     */
    internal fun updateDownloadBtnStatus() {
        if (currentPos < 0 || currentPos >= mData.size) {
            return
        }

        val nameTextView = originalBtn.findViewById<TextView>(R.id.tv_original_btn_name)
        val downloadLoadingView = originalBtn.findViewById<GifImageView>(R.id.iv_original_btn_downloading)

        val data = mData[currentPos]
        if (data.docId == downloadingDocId) {
            nameTextView.text = "下载中"
            downloadLoadingView.visibility = View.VISIBLE
            return
        }

        if (data.docType == ArticleType.DRUG.value) {
            nameTextView.text = "在线阅读"
            downloadLoadingView.visibility = View.GONE
            return
        }

        // Cached overview buttons take priority over the item's own list (see getButtonList).
        val buttonList = getButtonList(data)
        var useButtonData = buttonList?.find { it?.docShowStatusEnum == DocShowStatusEnum.SHOW_DOWNLOAD.type }
        if (useButtonData == null && buttonList != null) {
            useButtonData = buttonList.find { it?.docShowStatusEnum == DocShowStatusEnum.SHOW_SOURCE.type }
        }
        nameTextView.text = if (useButtonData != null) useButtonData.name else "查看详情"
        downloadLoadingView.visibility = View.GONE
    }

    /**
     * Shows the translate button only for a non-zh item that has fullContext or a caption, and
     * tints it green when the state is SHOWING or LOADING. Example: originalLang "en" with empty
     * fullContext but caption "Fig 1" still shows the button.
     */
    internal fun updateTranslateBtnStatus() {
        if (currentPos < 0 || currentPos >= mData.size) {
            return
        }

        val item = mData[currentPos]
        val isEnglishDoc = isEnglish(item.originalLang)
                && (item.chunk?.fullContext.isNullOrEmpty() == false || item.chunkInfo?.caption.isNullOrEmpty() == false)
        if (isEnglishDoc) {
            val iconView: IconFont = llTranslateBtn.findViewById(R.id.iv_translate_btn_icon)
            val textView: TextView = llTranslateBtn.findViewById(R.id.tv_translate_btn_text)

            // LOADING counts as translated, so the button turns green as soon as a translation is
            // requested.
            val isTranslated = item.showTranslateChunk == TRANSLATE_SHOWING || item.showTranslateChunk == TRANSLATE_LOADING
            val color = iconView.resources.getColor(if (isTranslated) R.color.ah_aic_color_theme_green else R.color.ah_aic_color_theme_black)
            iconView.setTextColor(color)
            textView.setTextColor(color)

            llTranslateBtn.setBackgroundResource(
                if (isTranslated) R.drawable.ah_aic_btn_green_border_bg
                else R.drawable.ah_aic_btn_gray_border_bg
            )
            // Both show and hide return early when the visibility already matches, so calling this
            // on every position change does not restart the animation.
            showTranslateBtn()
        } else {
            hideTranslateBtn()
        }
    }

    /**
     * Requests start before dialog.show(), so they run while the dialog inflates; with currentPos
     * out of range, only the dialog is shown.
     */
    fun show() {
        // 加载当前数据并预加载其余数据，同时预翻译当前数据
        if (currentPos >= 0 && currentPos < mData.size) {
            preloadDocInfo(mData[currentPos].docId, mData[currentPos].docType, fetchOther = true)
            preTranslate(mData[currentPos])
        }
        this.dialog.show()
    }

    /**
     * Any non-empty code other than "zh" counts as foreign: "en" and "fr" give true, while null,
     * "" and "zh" give false.
     */
    private fun isEnglish(lang: String?): Boolean {
        return !lang.isNullOrEmpty() && lang != "zh"
    }

    /**
     * LITERATURE and GUIDELINE items use their cached overview's buttons. The item's own
     * buttonList is returned when there is no cache entry, when the cached list is empty, or when
     * the docType is another type. Example: a guideline cached with an empty list falls back to
     * the item's list.
     */
    private fun getButtonList(multiSearchItem: MultiSearchItem): List<ButtonData?>? {
        val buttonList: List<ButtonData?>? = when (multiSearchItem.docType) {
            ArticleType.LITERATURE.value -> {
                paperOverviewDataList[multiSearchItem.docId]?.buttonList
            }
            ArticleType.GUIDELINE.value -> {
                guidelineOverviewDataList[multiSearchItem.docId]?.buttonList
            }
            else -> null
        }
        return if (buttonList.isNullOrEmpty()) {
            multiSearchItem.buttonList
        } else {
            buttonList
        }
    }

    /**
     * Only LITERATURE and GUIDELINE are fetched; other types return at once. isResetKBStatus
     * forces a refetch even when cached, which saveToKnowledge uses to refresh button state after
     * a save. When the doc is already loaded, fetchOther walks every item with fetchOther=false,
     * so the recursion is one level deep and the current item returns as loaded. Otherwise
     * fetchOther is passed to preloadDocInfoBody.
     */
    internal fun preloadDocInfo(
        docId: String?,
        docType: String?,
        isResetKBStatus: Boolean = false,
        fetchOther: Boolean = false
    ) {
        if (docId == null) {
            return
        }
        if (docInfoLoading.contains(docId)) {
            return
        }
        val isLoaded = when (docType) {
            ArticleType.LITERATURE.value -> {
                paperOverviewDataList.containsKey(docId)
            }
            ArticleType.GUIDELINE.value -> {
                guidelineOverviewDataList.containsKey(docId)
            }
            else -> {
                return
            }
        }
        if (!isResetKBStatus && isLoaded) {
            if (fetchOther) {
                for (item in mData) {
                    preloadDocInfo(item.docId, item.docType)
                }
            }
            return
        }
        // Marked before the launch, so a second call made before the fetch starts returns at the
        // docInfoLoading check.
        docInfoLoading.add(docId)
        coroutineScope.launch { preloadDocInfoBody(docType, docId, fetchOther) }
    }

    /**
     * A non-blank readRouter from the guideline overview wins over the item's own readRouter;
     * paper overviews are not consulted here.
     */
    private fun resolveReadRouter(multiSearchItem: MultiSearchItem): String? {
        val guidelineRouter = guidelineOverviewDataList[multiSearchItem.docId]?.readRouter?.takeIf { it.isNotBlank() }
        if (guidelineRouter != null) {
            return guidelineRouter
        }
        return multiSearchItem.readRouter
    }

    /**
     * Ignored while the clicked doc is already downloading. Otherwise it clears the download mark,
     * stops all polling and fetches a fresh overview. A SHOW_DOWNLOAD button leads to a save, and
     * any other non-empty button list opens the document. A failed fetch, an empty list or a
     * docType other than LITERATURE or GUIDELINE leaves buttonList null or empty, so the click
     * does nothing further.
     */
    internal fun handleOriginalClick(data: MultiSearchItem) {
        val docId = data.docId ?: return
        val docType = data.docType ?: return
        // Only the guideline branch fills this in; for papers it stays null, so openOriginal takes
        // the /article/read or router path.
        var outContentId: String? = null

        if (docId != downloadingDocId) {
            downloadingDocId = null
            updateDownloadBtnStatus()
            // Cancels every query, so an earlier doc's save no longer reaches downloadFinish once
            // another doc is clicked.
            knowledgeStateQueryLooper.cancelAll()
            coroutineScope.launch {
                var buttonList: List<ButtonData?>? = null
                when (docType) {
                    ArticleType.LITERATURE.value -> {
                        val paperDetail = repository.fetchPaperOverview(docId)
                        if (paperDetail.isApiSuccess()) {
                            val outData = paperDetail.getOrNull()
                            buttonList = outData?.buttonList
                        }
                    }

                    ArticleType.GUIDELINE.value -> {
                        val guidelineDetailResult = repository.fetchGuidelineOverview(docId)
                        if (guidelineDetailResult.isApiSuccess()) {
                            val outData = guidelineDetailResult.getOrNull()
                            buttonList = outData?.buttonList
                            outContentId = outData?.outContentId
                        }
                    }
                }
                val useButtonData = buttonList?.find { it?.docShowStatusEnum == DocShowStatusEnum.SHOW_DOWNLOAD.type }
                if (useButtonData != null) {
                    updateDownloadBtnStatus()
                    val saveResult = saveToKnowledge(docId, docType)
                    // saveToKnowledge has already set downloadingDocId, so a failed save must
                    // clear it here to restore the normal label.
                    if (!saveResult) {
                        downloadingDocId = null
                        updateDownloadBtnStatus()
                    }
                } else if (buttonList.isNullOrEmpty().not()) {
                    openOriginal(docId, outContentId, docType)
                }
            }
        }
    }

    /**
     * Fades the translate button out while widening the original button. Example: with
     * originalBtnWith 100 and translateBtnMaxWith 300, progress 0.5 gives 100 + 0.5 * 200 = 200.
     */
    private fun hideTranslateBtn() {
        if (llTranslateBtn.visibility != View.VISIBLE) {
            return
        }
        // Stops a running show or hide so that two animators do not write the width in the same
        // frames.
        btnAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 200L
        animator.interpolator = DecelerateInterpolator()

        animator.addUpdateListener { valueAnimator ->
            val progress = valueAnimator.animatedValue as Float
            llTranslateBtn.alpha = progress

            val newWidth = originalBtnWith + ((1f - progress) * (translateBtnMaxWith - originalBtnWith)).toInt()
            val layoutParams = originalBtn.layoutParams
            layoutParams.width = newWidth
            originalBtn.layoutParams = layoutParams
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            // The button becomes GONE only at the end, and the width is pinned to the full value
            // so that rounding in the last frame does not leave a gap.
            override fun onAnimationEnd(animation: Animator) {
                llTranslateBtn.visibility = View.GONE

                val layoutParams = originalBtn.layoutParams
                layoutParams.width = translateBtnMaxWith
                originalBtn.layoutParams = layoutParams
            }
        })

        animator.start()
        btnAnimator = animator
    }

    /**
     * Alpha is set to 0 before VISIBLE so the button fades in instead of flashing. The original
     * button narrows from translateBtnMaxWith to originalBtnWith; with 300 and 100, progress 0.25
     * gives 300 - 200 * 0.25 = 250.
     */
    private fun showTranslateBtn() {
        if (llTranslateBtn.visibility == View.VISIBLE) {
            return
        }
        llTranslateBtn.alpha = 0f
        llTranslateBtn.visibility = View.VISIBLE

        btnAnimator?.cancel()

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200L
        animator.interpolator = DecelerateInterpolator()

        animator.addUpdateListener { valueAnimator ->
            val progress = valueAnimator.animatedValue as Float
            llTranslateBtn.alpha = progress
            val newWidth = translateBtnMaxWith - ((translateBtnMaxWith - originalBtnWith) * progress).toInt()
            val layoutParams = originalBtn.layoutParams
            layoutParams.width = newWidth
            originalBtn.layoutParams = layoutParams
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                llTranslateBtn.alpha = 1f

                val layoutParams = originalBtn.layoutParams
                layoutParams.width = originalBtnWith
                originalBtn.layoutParams = layoutParams
            }
        })

        animator.start()
        btnAnimator = animator
    }

    /**
     * Starts a background translation of a foreign item. It is skipped when a request is in
     * flight, when a translation already exists, or when chunk or fullContext is missing. This
     * method leaves showTranslateChunk unchanged.
     */
    internal fun preTranslate(data: MultiSearchItem) {
        if (isEnglish(data.originalLang).not()) {
            return
        }
        val docId = data.docId ?: return
        if (translatingDocIds.contains(docId)) {
            return
        }
        val showTranslatedText = !data.translateChunk?.translatedFullContext.isNullOrEmpty()
        if (showTranslatedText) {
            return
        }

        if (data.chunk?.chunk.isNullOrEmpty() || data.chunk?.fullContext.isNullOrEmpty()) {
            return
        }

        translatingDocIds.add(docId)

        coroutineScope.launch { preTranslateBody(data, docId) }
    }

    // showTranslateChunk: 0 显示原文，1 显示译文，2 翻译中
    internal fun handleTranslateClick(multiSearchItem: MultiSearchItem, pos: Int) {
        if (isEnglish(multiSearchItem.originalLang).not()) {
            return
        }
        val docId = multiSearchItem.docId ?: return

        if (multiSearchItem.showTranslateChunk == TRANSLATE_SHOWING || multiSearchItem.showTranslateChunk == TRANSLATE_LOADING) {
            multiSearchItem.showTranslateChunk = TRANSLATE_HIDE
            mAdapter?.notifyItemChanged(pos)
            updateTranslateBtnStatus()
        } else {
            val showTranslatedText = !multiSearchItem.translateChunk?.translatedFullContext.isNullOrEmpty()
            if (showTranslatedText) {
                multiSearchItem.showTranslateChunk = TRANSLATE_SHOWING
                mAdapter?.notifyItemChanged(pos)
                updateTranslateBtnStatus()
            } else {
                multiSearchItem.showTranslateChunk = TRANSLATE_LOADING
                mAdapter?.notifyItemChanged(pos)
                updateTranslateBtnStatus()
                if (translatingDocIds.contains(docId)) {
                    return
                }
                if (multiSearchItem.originalLang == "zh") return
                if (multiSearchItem.chunk?.chunk.isNullOrEmpty() || multiSearchItem.chunk?.fullContext.isNullOrEmpty()) {
                    return
                }
                translatingDocIds.add(docId)
                coroutineScope.launch { handleTranslateClickBody(multiSearchItem, docId, pos) }
            }
        }
    }

    /**
     * Sets downloadingDocId first so the button shows the downloading label. If the looper already
     * polls this doc, it reports success without saving again. A save counts only when the result
     * string is "true"; the doc is then polled and its overview refetched with isResetKBStatus. On
     * failure it toasts retMsg when present and returns false, and the caller must clear
     * downloadingDocId.
     */
    internal suspend fun saveToKnowledge(docId: String, docType: String): Boolean {
        downloadingDocId = docId
        updateDownloadBtnStatus()
        if (knowledgeStateQueryLooper.isRunning(docId)) {
            return true
        }
        val saveResult: MtopResult<KnowledgeSaveOutData> = repository.saveKnowledge(docId, docType)
        if (saveResult.isApiSuccess()) {
            val outData = saveResult.getOrNull()
            if (outData?.result == "true") {
                knowledgeStateQueryLooper.addQueryDocs(listOfNotNull(docId))
                preloadDocInfo(docId, docType, true)
                return true
            }
        }
        saveResult.retMsg?.let {
            toast(it)
        }
        return false
    }

    /**
     * Needs a docId, a docType and an mData item with that docId; otherwise it returns without
     * opening anything.
     */
    internal fun openOriginal(docId: String?, outContentId: String?, docType: String?) {
        if (docId == null) {
            return
        }

        if (docType == null) {
            return
        }

        val multiSearchItem = mData.firstOrNull { it.docId == docId } ?: return
        val useRouter = resolveReadRouter(multiSearchItem)
        // Without a non-blank read router, the page opens on a built-in path. That is
        // /article/read when outContentId is blank, else /article/dramelor keyed by contentId.
        if (useRouter.isNullOrBlank()) {
            val paramsMap = hashMapOf(
                "docId" to docId,
                "model" to (DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""),
                "source" to "chunk_pop",
            )
            if (outContentId.isNullOrBlank()) {
                paramsMap["type"] = docType
                var imageOssKey: String? = null
                // A non-blank chunkInfo imageUrl makes chunkInfo the only source of the box: if
                // its bbox is empty, highlightBox and ossKey are omitted even when chunk has a
                // bbox. Without the imageUrl, chunk's bbox is used. The JSON holds the keys bbox
                // and bboxPageIndex.
                val highlightBoxJson = if (multiSearchItem.chunkInfo?.imageUrl != null
                    && multiSearchItem.chunkInfo?.imageUrl?.isNotBlank() == true) {
                    if (multiSearchItem.chunkInfo?.bbox.isNullOrEmpty().not()) {
                        imageOssKey = multiSearchItem.chunkInfo?.bboxDocOssKey
                        GsonHelper.getInstance().toJson(ArrayMap<String, Any?>().apply {
                            put("bbox", multiSearchItem.chunkInfo?.bbox)
                            put("bboxPageIndex", multiSearchItem.chunkInfo?.bboxPageIndex)
                        })
                    } else {
                        ""
                    }
                } else if (multiSearchItem.chunk?.bbox.isNullOrEmpty().not()) {
                    imageOssKey = multiSearchItem.chunk?.bboxDocOssKey
                    GsonHelper.getInstance().toJson(ArrayMap<String, Any?>().apply {
                        put("bbox", multiSearchItem.chunk?.bbox)
                        put("bboxPageIndex", multiSearchItem.chunk?.bboxPageIndex)
                    })
                } else {
                    ""
                }
                if (!imageOssKey.isNullOrEmpty()) {
                    paramsMap["ossKey"] = imageOssKey
                }
                if (highlightBoxJson.isNotBlank()) {
                    paramsMap["highlightBox"] = highlightBoxJson
                }
                open("/article/read", paramMap = paramsMap)
            } else {
                paramsMap["contentId"] = outContentId
                open("/article/dramelor", paramMap = paramsMap)
            }
        } else {
            // Each parameter is added only when the router string lacks it (hasParams), so values
            // already in the router win. This path also sends highlight and blockId, which the
            // built-in paths do not.
            val application = GlobalConfig.getApplication()
            val paramsMap = HashMap<String, String>()
            if (useRouter.hasParams("docId").not()) {
                paramsMap["docId"] = docId
            }
            if (useRouter.hasParams("model").not()) {
                paramsMap["model"] = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
            }
            if (useRouter.hasParams("source").not()) {
                paramsMap["source"] = "chunk_pop"
            }
            if (useRouter.hasParams("type").not()) {
                paramsMap["type"] = docType
            }
            var imageOssKey: String? = null
            // Same box selection as the built-in path: chunkInfo when its imageUrl is non-blank,
            // else chunk.
            val highlightBoxJson = if (multiSearchItem.chunkInfo?.imageUrl != null
                && multiSearchItem.chunkInfo?.imageUrl?.isNotBlank() == true) {
                if (multiSearchItem.chunkInfo?.bbox.isNullOrEmpty().not()) {
                    imageOssKey = multiSearchItem.chunkInfo?.bboxDocOssKey
                    GsonHelper.getInstance().toJson(ArrayMap<String, Any?>().apply {
                        put("bbox", multiSearchItem.chunkInfo?.bbox)
                        put("bboxPageIndex", multiSearchItem.chunkInfo?.bboxPageIndex)
                    })
                } else {
                    ""
                }
            } else if (multiSearchItem.chunk?.bbox.isNullOrEmpty().not()) {
                imageOssKey = multiSearchItem.chunk?.bboxDocOssKey
                GsonHelper.getInstance().toJson(ArrayMap<String, Any?>().apply {
                    put("bbox", multiSearchItem.chunk?.bbox)
                    put("bboxPageIndex", multiSearchItem.chunk?.bboxPageIndex)
                })
            } else {
                ""
            }
            if (useRouter.hasParams("ossKey").not() && !imageOssKey.isNullOrEmpty()) {
                paramsMap["ossKey"] = imageOssKey
            }
            if (useRouter.hasParams("highlightBox").not() && highlightBoxJson.isNotBlank()) {
                paramsMap["highlightBox"] = highlightBoxJson
            }
            if (useRouter.hasParams("highlight").not()) {
                paramsMap["highlight"] = multiSearchItem.chunk?.chunk ?: ""
            }
            if (useRouter.hasParams("blockId").not()) {
                // Block ids are comma-joined; ["a","b"] gives "a,b", and null gives an empty
                // string.
                paramsMap["blockId"] = multiSearchItem.chunk?.blockIds?.joinToString(",") ?: ""
            }
            AHRouter.open(application, useRouter, paramsMap)
        }
    }
}
