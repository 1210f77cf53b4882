/*
 * Shows a collapsible list of reference-source items under a clickable header, with an optional
 * fade mask over the bottom of the list. Tapping the header flips isOpen at once and animates the
 * list container's height. When the view sits inside a RecyclerView, it then scrolls that parent
 * so the view keeps its window position. A host feeds items through setData, which also reopens a
 * collapsed list, and forwards its scroll events to onParentScroll so visible items are reported
 * once per docId. Tracking calls merge page parameters with whatever the builder set by
 * setTrackParamsBuilder returns.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.component.ScalableTextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.ItemViewTag
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.UseTarget
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.HeightAnimator
import com.briretec.llm.assistant.main.utils.createHeightAnimator
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getPageName
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.isViewVisibleInScrollContainer
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.IconFlowTextView

class ChatQuoteListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Item taps send a click event and then hand the item to handleJump. In the event,
     * has_original is 1 when showReadSourceFlag is set, has_full_text is 1 when the item has an
     * original PDF or HTML content, and index is the adapter position.
     */
    private val mAdapter: MultiSearchResultAdapter by lazy {
        MultiSearchResultAdapter(
            mutableListOf(), useTarget = UseTarget.QA_QUOTE
        ).also {
            it.setOnItemClickListener { item, position ->
                trackClicked(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_ai_summary_source_doc_clk",
                    spm = "a2jk0e.qa.ai_summary_source_doc.clk"
                ) {
                    putAll(context.getPageTrackParams())
                    // Builder values are put after the page parameters, so a key present in both
                    // takes the builder's value; with no builder nothing is added.
                    putAll(mTrackParamsBuilder?.invoke() ?: mutableMapOf())
                    put("docid", item?.docId ?: "")
                    put("index", "$position")
                    put("doc_type", "${item?.docType}")
                    put("has_original", if (item.showReadSourceFlag) "1" else "0")
                    put("has_full_text", if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0")
                }
                handleJump(item, "qa_source_doc")
            }
        }
    }

    private val mRecycleView: RecyclerView by lazy {
        RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    /**
     * Wraps the list and the mask so the mask can overlay the list's bottom edge; this container,
     * not the RecyclerView, is the view whose height is animated.
     */
    private val mRecyclerViewContainer: FrameLayout by lazy {
        FrameLayout(context).also {
            it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    private val bottomMaskView: ScalableTextView by lazy {
        ScalableTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp2px(60)).apply {
                gravity = Gravity.BOTTOM
            }
            // Three stops from top to bottom: fully transparent, the background colour with its
            // RGB kept and alpha forced to 0xE6 (230 of 255), then the background colour as given,
            // so list content fades out under the text.
            val startColor = context.resources.getColor(R.color.token_bg)
            val shader = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(0, (startColor and 0xFFFFFF) or 0xE6000000.toInt(), startColor)
            )
            background = shader
            setPadding(0, 0, 0, dp2px(10))

            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM

            text = "内容过长 扫码查看全部内容"
            textSize = 12f
            setTextColor(context.resources.getColor(R.color.ah_aic_color_666666))
            // Hidden until setMaskVisible(true).
            visibility = View.GONE
        }
    }

    /**
     * Holds the target state rather than the animation's progress: toggles flip it as soon as an
     * animation starts, and init and setData force it to true.
     */
    internal var isOpen = false

    /**
     * Kept so setData can reset the arrow; -180° means open.
     */
    private var headArrow: ImageView? = null

    // 高度动画器
    private val heightAnimator: HeightAnimator by lazy {
        mRecyclerViewContainer.createHeightAnimator()
    }

    /**
     * Header first, then the container with the list and the mask; in a FrameLayout later children
     * draw on top, so the mask overlays the list. The view starts open, matching the arrow's
     * initial -180° rotation.
     */
    init {
        orientation = VERTICAL

        addView(createHeadView())
        mRecyclerViewContainer.addView(mRecycleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mRecyclerViewContainer.addView(bottomMaskView)

        addView(mRecyclerViewContainer)

        isOpen = true
    }

    private fun createHeadView(): View {
        val headLayout = LinearLayout(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dp2px(22)
                topMargin = dp2px(28)
            }
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }

        headLayout.addView(IconFont(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            text = context.resources.getString(R.string.ah_aic_iconfont_catalog)
            setTextColor(context.resources.getColor(R.color.token_text_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        })

        headLayout.addView(ScalableTextView(context).apply {
            textSize = 15f
            text = "参考来源"
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(context.resources.getColor(R.color.token_text_primary))
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                leftMargin = dp2px(5)
            }
        })

        // A zero-width view with weight 1 takes the remaining width, pushing the arrow to the
        // right end.
        headLayout.addView(View(context).apply {
            layoutParams = LayoutParams(0, 1).apply {
                weight = 1f
            }
        })

        val arrow = ImageView(context).apply {
            layoutParams = LayoutParams(dp2px(15), dp2px(15))
            setImageResource(R.drawable.ah_aic_icon_answer_step_arrow)
            rotation = -180f
        }
        headLayout.addView(arrow)
        headArrow = arrow

        // Every click runs the tracking and the listener, even when the toggle returned early
        // because an animation was running; is_close is 1 when the list is now closed.
        headLayout.click {
            toggleWithScrollLock()
            // This reads isOpen after the toggle has run. Open maps to -180° and closed maps to 0°
            // (collapsed arrow).
            arrow.rotation = if (isOpen) -180f else 0f
            trackClicked(
                context.getPageName(),
                "/BrireTecMall.ali_dr.qa_source_doc_close.clk",
                spm = "a2jk0e.qa.source_doc_close.clk"
            ) {
                putAll(context.getPageTrackParams())
                putAll(mTrackParamsBuilder?.invoke() ?: mutableMapOf())
                put("is_close", if (isOpen) "0" else "1")
            }
            mExpendListener?.invoke()
        }

        return headLayout
    }

    // 使用高度动画器展开
    private fun expandWithHeightAnimator(onEnd: (() -> Unit)? = null) {
        // Made visible before animating, since a finished collapse leaves it GONE.
        mRecyclerViewContainer.visibility = View.VISIBLE

        heightAnimator.expandFromZero {
            onEnd?.invoke()
        }
    }

    // 使用高度动画器收起
    private fun collapseWithHeightAnimator(onEnd: (() -> Unit)? = null) {
        // The container is set GONE only once the collapse finishes, then the caller's callback
        // runs.
        heightAnimator.collapseToZero {
            mRecyclerViewContainer.visibility = View.GONE
            onEnd?.invoke()
        }
    }

    internal var mExpendListener: (() -> Unit)? = null

    /**
     * 设置展开收起监听
     */
    fun setExpendListener(listener: (() -> Unit)?) {
        mExpendListener = listener
    }

    /**
     * Holds every docId already reported; setData does not clear it, so an id reported for earlier
     * data is not reported again.
     */
    private val quoteExposedItems = mutableSetOf<String>()

    // 上报可见的参考来源曝光，每个 docId 只上报一次
    private fun checkExposure(recyclerView: RecyclerView) {
        // Nothing is reported while this view is hidden or collapsed, or when no item is laid out
        // (findFirstVisibleItemPosition gives a negative position).
        if (visibility != View.VISIBLE || !isOpen) return
        // The inner list's layout manager gives item positions; the parameter is the outer scroll
        // container, used only for the visibility checks.
        val layoutManager = mRecycleView.layoutManager as? LinearLayoutManager ?: return
        val firstPos = layoutManager.findFirstVisibleItemPosition()
        val lastPos = layoutManager.findLastVisibleItemPosition()
        if (firstPos < 0) return

        if (!isViewVisibleInScrollContainer(this, recyclerView)) return

        for (i in firstPos..lastPos) {
            val view = layoutManager.findViewByPosition(i) ?: continue
            // Items whose view lacks an ItemViewTag or a non-empty docId are skipped, as are ones
            // already reported or not visible within the outer container.
            val tag = view.tag as? ItemViewTag ?: continue
            val docId = tag.docId
            if (docId.isNullOrEmpty()) continue
            if (quoteExposedItems.contains(docId)) continue
            if (!isViewVisibleInScrollContainer(view, recyclerView)) continue

            quoteExposedItems.add(docId)
            trackExposure(
                "/BrireTecMall.ali_dr.qa",
                "/BrireTecMall.ali_dr.qa_ai_summary_source_doc_exp",
                spm = "a2jk0e.qa.ai_summary_source_doc.exp"
            ) {
                putAll(context.getPageTrackParams())
                putAll(mTrackParamsBuilder?.invoke() ?: mutableMapOf())
                put("index", "$i")
                put("docid", tag.docId ?: "")
                // doc_type maps the tag's itemType through ArticleType.fromOrdinal.
                put("doc_type", "${ArticleType.fromOrdinal(tag.itemType).value}")
                tag.ext?.let { putAll(it) }
            }
        }
    }

    fun setData(mData: List<MultiSearchItem>) {
        mData.forEach {
            it.isSelect = false
        }
        // Every item's selection flag is cleared before the list is submitted. A list the user
        // collapsed opens again for the new data, its arrow with it.
        if (!isOpen) {
            // Cancelling a running collapse and restoring WRAP_CONTENT height lets the new items
            // show at full size at once, without animation.
            heightAnimator.cancel()
            mRecyclerViewContainer.layoutParams.height = LayoutParams.WRAP_CONTENT
            mRecyclerViewContainer.visibility = View.VISIBLE
            headArrow?.rotation = -180f
        }
        isOpen = true
        mAdapter.submitList(mData)
    }

    fun setMaskVisible(visible: Boolean) {
        bottomMaskView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hosts call this from their scroll handling; it only runs the exposure check.
     */
    fun onParentScroll(recyclerView: RecyclerView) {
        checkExposure(recyclerView)
    }

    /**
     * Only the RecyclerView's current child views are walked, so items not laid out contribute
     * nothing; when two icons share a key, the one found later wins.
     */
    fun collectIconDrawables(): Map<String, Drawable> {
        val drawables = mutableMapOf<String, Drawable>()
        val childCount = mRecycleView.childCount
        for (i in 0 until childCount) {
            mRecycleView.getChildAt(i)?.let {
                collectIconFlowTextViews(it, drawables)
            }
        }
        return drawables
    }

    /**
     * 查找父级 RecyclerView
     */
    private fun findParentRecyclerView(): RecyclerView? {
        // Walks up the parent chain and returns the nearest RecyclerView ancestor, or null if
        // there is none.
        var parentView = parent
        while (parentView != null) {
            if (parentView is RecyclerView) {
                return parentView
            }
            parentView = parentView.parent
        }
        return null
    }


    /**
     * 锁定视图在屏幕中的位置
     */
    internal fun lockScreenPosition(recyclerView: RecyclerView, targetScreenTop: Int) {
        val currentLocation = IntArray(2)
        getLocationInWindow(currentLocation)
        val currentScreenTop = currentLocation[1]

        // A positive offset means the view has moved down: with target 300 and current 420,
        // scrollBy(0, 120) scrolls the parent content up by 120 so the view returns to 300; a
        // negative offset scrolls the other way.
        val offsetY = currentScreenTop - targetScreenTop

        if (offsetY != 0) {
            recyclerView.scrollBy(0, offsetY)
        }
    }

    /**
     * 带滚动锁定的展开折叠切换
     */
    internal fun toggleWithScrollLock() {
        // 如果正在动画中，不重复执行
        if (heightAnimator.isAnimating) {
            return
        }

        // Without a RecyclerView ancestor there is nothing to scroll, so the plain toggle runs.
        val parentRecyclerView = findParentRecyclerView() ?: run {
            toggleWithoutScrollLock()
            return
        }

        val targetViewLocation = IntArray(2)
        getLocationInWindow(targetViewLocation)
        // The window top is recorded before the height changes, so it is the position the view is
        // held at afterwards.
        val screenTop = targetViewLocation[1]

        if (isOpen) {
            collapseWithHeightAnimator {
                // The correction is posted rather than run inside the animator callback, so it
                // reads the position on a later message-loop turn.
                post {
                    lockScreenPosition(parentRecyclerView, screenTop)
                }
            }
        } else {
            expandWithHeightAnimator {
                post {
                    lockScreenPosition(parentRecyclerView, screenTop)
                }
            }
        }
        // isOpen flips as soon as the animation starts, which the header click relies on to set
        // the arrow.
        isOpen = !isOpen
    }

    /**
     * 普通的展开折叠切换
     */
    private fun toggleWithoutScrollLock() {
        // There is no animation guard here; toggleWithScrollLock checks isAnimating before calling
        // this.
        if (isOpen) {
            collapseWithHeightAnimator()
        } else {
            expandWithHeightAnimator()
        }
        isOpen = !isOpen
    }

    /**
     * 递归遍历
     */
    private fun collectIconFlowTextViews(view: View, result: MutableMap<String, Drawable>) {
        // Recursion stops at an IconFlowTextView, so views nested inside it are not searched;
        // other view groups are descended child by child.
        if (view is IconFlowTextView) {
            // 只提取该TextView中的图标
            result.putAll(view.collectIconDrawables())
            return
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectIconFlowTextViews(view.getChildAt(i), result)
            }
        }
    }

    /**
     * Called anew for every click and exposure event, so the parameters reflect the moment of the
     * event.
     */
    internal var mTrackParamsBuilder: (() -> Map<String, String>)? = null
    fun setTrackParamsBuilder(trackParamsBuilder: () -> Map<String, String>) {
        mTrackParamsBuilder = trackParamsBuilder
    }
}
