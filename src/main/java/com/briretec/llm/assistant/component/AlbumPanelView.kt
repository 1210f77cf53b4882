package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Color
import android.net.Uri
import java.io.File
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getStatusBarHeight
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.album.helper.AlbumHelper

/**
 * 相册面板入口视图 —— 持有 [DraggablePanelView] 拖拽壳 + [AlbumGalleryView] 相册内容，
 * 并提供背景蒙层（alpha 响应拖拽），是外部唯一需要接触的相册 UI 入口。
 *
 * ## 内部结构
 *
 * ```
 * AlbumPanelView（FrameLayout，自身背景即蒙层）
 *   └── draggablePanel   拖拽容器
 *         └── albumGallery  相册内容（相机 + 照片网格 + 确认按钮）
 * ```
 *
 * ## 使用方式
 *
 * ```xml
 * <com.briretec.llm.assistant.component.AlbumPanelView
 *     android:id="@+id/albumPanelView"
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent" />
 * ```
 *
 * ```kotlin
 * binding.albumPanelView.onSelectionChanged = { paths -> ... }
 * binding.albumPanelView.onTakeCamera = { paths, fromCamera -> ... }
 * // 展开 / 收起：
 * binding.albumPanelView.expand()
 * binding.albumPanelView.collapse()
 * ```
 */
class AlbumPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // ─── 子 View ──────────────────────────────────────────────────────

    /**
     * 拖拽壳：包含拖拽手势与展开 / 收起逻辑，初始为 GONE。
     */
    val draggablePanel: DraggablePanelView = DraggablePanelView(context).apply {
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, 0)
        // 展开后顶部至少避开状态栏，且不小于 30dp
        expandedTop = getStatusBarHeight(GlobalConfig.getApplication()).coerceAtLeast(dp2px(30))
        visibility = View.GONE
    }

    /**
     * 相册内容区域：内嵌于 [draggablePanel]，负责相机按钮 + 照片网格 + 确认按钮 UI。
     */
    internal val albumGallery: AlbumGalleryView = AlbumGalleryView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The gallery starts in INSTANT mode and switches to CONFIRM only while the panel is
        // expanding.
        selectionMode = AlbumGalleryView.SelectionMode.INSTANT

        onSelectChange = { checkedPaths ->
            onSelectionChanged?.invoke(checkedPaths)
        }
        onCameraClick = {
            AlbumHelper.getInstance()
                .openAlbum(context, object : AlbumHelper.Callback {
                    override fun cancel() {
                        onTakeCamera?.invoke(emptyList(), false)
                    }

                    override fun success(strings: Array<out String>?) {
                        // A null or empty result does nothing. onTakeCamera is not called and the
                        // panel stays open.
                        val paths = strings ?: return
                        if (paths.isEmpty()) return
                        // Each returned path is paired with a null Uri.
                        onTakeCamera?.invoke(paths.map { it to null }, true)
                        draggablePanel.collapse()
                    }
                }, 1, resources.getColor(R.color.ah_aic_color_theme_green), false, false, 1f, 2)
        }
        // The listener runs before the collapse. The collapse fires
        // onPreExpandStateChanged(false), which clears the selection through resetSelected.
        onConfirm = { checkedPaths ->
            onConfirmUpload?.invoke(checkedPaths)
            draggablePanel.collapse()
        }
    }

    /**
     * standalone 模式标志：true = 由 [expand] 单独展开，DraggablePanelView 之前不可见。
     * 收起时若为 true，需将 DraggablePanelView 重置回 GONE。
     */
    private var isStandalone: Boolean = false

    // ─── 事件回调 ─────────────────────────────────────────────────────

    /**
     * 拍照回调。
     *
     * @param paths      图片路径列表；取消时为空列表
     * @param fromCamera true = 成功返回图片；false = 取消
     */
    var onTakeCamera: ((paths: List<Pair<String, Uri?>>, fromCamera: Boolean) -> Unit)? = null

    /**
     * 勾选集合变化回调。
     *
     * @param newOrderPaths 当前的勾选列表
     */
    var onSelectionChanged: ((newOrderPaths: List<Pair<String, Uri?>>) -> Unit)? = null

    /**
     * 确认上传回调（用户点击确认按钮时触发），随后面板收起。
     *
     * @param checkedPaths 本次确认的勾选图片列表
     */
    var onConfirmUpload: ((checkedPaths: List<Pair<String, Uri?>>) -> Unit)? = null

    /**
     * 面板展开 / 收起状态变化回调。
     *
     * @param isExpanded true = 展开，false = 收起
     */
    var onExpandStateChanged: ((isExpanded: Boolean) -> Unit)? = null

    /**
     * standalone 状态变化回调（expand 单独展开 or 收起）。
     *
     * @param isStandalone true = standalone 展开，false = standalone 收起
     */
    var onStandaloneStateChanged: ((isStandalone: Boolean) -> Unit)? = null

    // ─── 初始化 ───────────────────────────────────────────────────────

    init {
        draggablePanel.addView(albumGallery)
        addView(draggablePanel)

        // 蒙层 alpha 随拖拽进度变化（最大约 40% 黑色），透明时不拦截事件
        draggablePanel.onDragFraction = { fraction ->
            val alpha = (((1f - fraction) * 0.4f) * 255).toInt().coerceIn(0, 255)
            if (alpha > 0) {
                setBackgroundColor(Color.argb(alpha, 0, 0, 0))
                // The view intercepts touches only while it is dimmed, so taps on the dim collapse
                // the panel.
                isClickable = true
            } else {
                background = null
                // Once the dim is fully transparent, touches pass through to the views behind.
                isClickable = false
            }
        }

        // 预展开/收起回调，提前切换选择模式
        draggablePanel.onPreExpandStateChanged = { willExpand ->
            albumGallery.selectionMode =
                if (willExpand) AlbumGalleryView.SelectionMode.CONFIRM
                else AlbumGalleryView.SelectionMode.INSTANT
            if (!willExpand) {
                // 收起（回到 INSTANT）时清除所有已选状态
                albumGallery.resetSelected()
                // standalone 模式收起时隐藏面板并重置蒙层
                if (isStandalone) {
                    // The flag is cleared before the callback fires, so listeners see a
                    // non-standalone state.
                    isStandalone = false
                    draggablePanel.visibility = View.GONE
                    // This view is hidden as well, because standalone mode made it visible only
                    // for this expansion.
                    visibility = View.GONE
                    background = null
                    isClickable = false
                    onStandaloneStateChanged?.invoke(false)
                }
            } else {
                // standalone 展开时同步回调
                if (isStandalone) {
                    onStandaloneStateChanged?.invoke(true)
                }
            }
            onExpandStateChanged?.invoke(willExpand)
        }

        // 展开后方形渲染；收起后恢复圆角渲染并滚回顶部
        draggablePanel.onExpandStateChanged = { isExpanded ->
            if (isExpanded) {
                albumGallery.setRenderMode(AlbumGalleryView.RenderMode.SQUARE)
            } else {
                albumGallery.setRenderMode(AlbumGalleryView.RenderMode.ROUNDED)
                // The grid returns to the top so the next collapsed view starts from the first
                // items.
                albumGallery.scroll2Top()
            }
        }

        // 关闭按钮点击 → 收起相册
        draggablePanel.onCloseClick = {
            if (draggablePanel.isExpanded) {
                draggablePanel.collapse()
            }
        }

        // 确认按钮随 titleBar 高度变化向上偏移
        val closeButtonTotalHeight = dp2px(9)
        // The confirm button moves up by the title bar height minus 9dp. For example, a 40dp bar
        // lifts it 31dp, and a bar under 9dp moves it down.
        draggablePanel.onTitleBarHeightChanged = { height ->
            val yOffset = height - closeButtonTotalHeight
            albumGallery.tvConfirm.translationY = -(yOffset.toFloat())
        }

        // 同步相册面板顶部位置
        draggablePanel.onPanelTopChanged = { panelTop, second, _ ->
            albumGallery.setPanelTop(panelTop, second)
        }

        // 蒙层点击：收起
        setOnClickListener { if (draggablePanel.isExpanded) draggablePanel.collapse() }
        isClickable = false
    }

    // ─── 锁高方法 ──────────────────────────────────────────────────────────────

    /**
     * 由 [bindSlidingPanel] 注册为 [SlidingPanelView.onVisibleHeightChanged] 的新监听器调用。
     *
     * 展开态直接 return。
     * 否则在底部露出高度大于内容面板高度时显示面板，并更新收起位置（[DraggablePanelView.updateCollapsedPosition]）；
     * 反之隐藏面板。
     *
     * @param actualVisible [SlidingPanelView] 的可见高度
     * @param panelContentHeight 内容面板实际高度
     */
    internal fun onSlidingPanelHeightChanged(actualVisible: Int, panelContentHeight: Int) {
        // While expanded, changes in the sliding panel's height never move the panel.
        if (draggablePanel.isExpanded) return

        // This requires the view to be attached under a View parent whenever its own height is 0.
        val parentHeight = if (height > 0) height else (parent as View).height
        val effectiveHeight = parentHeight - paddingBottom
        if (effectiveHeight <= 0) return

        // 仅更新底部偏移量，保证面板在内容面板上方正确对齐
        val panelOverlap = actualVisible - panelContentHeight
        if (panelOverlap > 0) {
            visibility = View.VISIBLE
            draggablePanel.visibility = View.VISIBLE
            draggablePanel.updateCollapsedPosition(effectiveHeight - actualVisible + panelContentHeight)
        } else {
            // With no overlap, both this view and the panel are hidden.
            draggablePanel.visibility = View.GONE
            visibility = View.GONE
        }
    }

    // ─── 核心绑定方法 ─────────────────────────────────────────────────

    /**
     * 将 [SlidingPanelView] 与相册面板联动绑定，无需外层 Activity 手动转发。
     *
     * 内部会：
     * - 保存 slidingPanel 原有的 onVisibleHeightChanged 回调
     * - 注册新监听器：调用原回调 → 隐藏相机按钮 → 更新相册面板位置
     *
     * @param slidingPanel 底部 Panel 容器
     * @param panelContent 底部 Panel 容器中的内容区 View
     */
    fun bindSlidingPanel(slidingPanel: SlidingPanelView, panelContent: View) {
        // 保存 slidingPanel 原有的 onVisibleHeightChanged
        val originalCallback = slidingPanel.onVisibleHeightChanged

        // 注册新监听器：先调用原始回调
        slidingPanel.onVisibleHeightChanged = { actualVisible ->
            // 1. 保留原始回调行为
            originalCallback?.invoke(actualVisible)

            // 2. 隐藏相机按钮
            albumGallery.showCamera = false

            // 3. 用内容面板实际高度更新相册面板位置
            val panelHeight = panelContent.height
            val contentPanelHeight = if (panelHeight > 0) panelHeight else 0
            onSlidingPanelHeightChanged(actualVisible, contentPanelHeight)
        }
    }

    // ─── 对外公共 API ─────────────────────────────────────────────────

    /**
     * 收起相册面板，并隐藏相机按钮。
     */
    fun collapse() {
        // Collapsing goes through onPreExpandStateChanged, which resets the selection and, in
        // standalone mode, hides the view.
        draggablePanel.collapse()
        albumGallery.showCamera = false
    }

    /**
     * 展开相册面板。
     * 面板已可见时直接展开；否则以 standalone 模式（isStandalone=true）显示并展开。
     *
     * @param showCamera 是否显示相机按钮
     */
    fun expand(showCamera: Boolean = false) {
        albumGallery.showCamera = showCamera
        // 判断 VISIBLE 状态决定是否走 standalone 分支
        if (draggablePanel.visibility == View.VISIBLE) {
            // The panel is already placed by the sliding panel, so isStandalone stays false and
            // collapsing keeps it visible.
            draggablePanel.expand()
        } else {
            isStandalone = true
            // 优先 view height，fallback 到 parent height（View 尚未完成 layout 时 height=0）
            val parentHeight = if (height > 0) height else (parent as? View)?.height ?: 0
            val effectiveHeight = parentHeight - paddingBottom
            // If neither this view nor its parent has a height yet, nothing is shown.
            if (effectiveHeight <= 0) {
                // view & parent 均未 layout 完成
                isStandalone = false
                return
            }
            visibility = View.VISIBLE
            draggablePanel.visibility = View.VISIBLE
            // A collapsed position of effectiveHeight means zero overlap, so the panel rests at
            // the bottom edge before expanding.
            draggablePanel.updateCollapsedPosition(effectiveHeight)
            // post 到下一帧再展开
            draggablePanel.post { draggablePanel.expand() }
        }
    }

    /**
     * 设置相册渲染模式。
     *
     * @param mode 渲染模式
     * @param enableDynamicSpacing 是否启用动态间距
     */
    fun setRenderMode(mode: AlbumGalleryView.RenderMode, enableDynamicSpacing: Boolean = true) {
        // The spacing flag is applied before the render mode is assigned.
        albumGallery.enableDynamicSpacing = enableDynamicSpacing
        albumGallery.setRenderMode(mode)
    }

    /**
     * 同步已选取图片状态。
     *
     * @param maxSelectCount 最大可选数量
     * @param selectedPaths  图片路径列表
     */
    fun setSelectedPhotos(maxSelectCount: Int, selectedPaths: List<Pair<String, Uri?>>) {
        albumGallery.setSelectedPhotos(maxSelectCount, selectedPaths.map { (path, uri) -> path to (uri ?: Uri.fromFile(File(path))) })
    }
}
