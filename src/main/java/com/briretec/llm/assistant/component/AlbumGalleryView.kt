/*
 * Shows the device's MediaStore images in a grid, hides them behind a read-storage permission
 * check, and keeps a capped multi-selection that is reported either on every toggle (INSTANT) or
 * only when the confirm button is tapped (CONFIRM). Control runs from checkAndLoad, which is
 * triggered by the settings button or by regaining window focus, to loadPhotos. loadPhotos queries
 * on the IO dispatcher, hands the list to the adapter, then replays any setSelectedPhotos request
 * that arrived before the list was ready. Requested pairs whose path is not in the album are kept
 * apart, lower the cap, and are put first in every reported list. Grid spacing, side margins, span
 * count and item size are all worked out from the view width, the render mode and the panel
 * position.
 */
package com.briretec.llm.assistant.component

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver
import com.briretec.ahpermission.AhPermissionUtil
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.utils.PermissionUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册组件
 *
 * 通过 MediaStore 查询设备所有图片，以网格形式展示
 * 处理权限检查和提示
 * 支持多选模式和确认按钮
 */
class AlbumGalleryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 相机按钮点击回调 */
    var onCameraClick: (() -> Unit)? = null

    /** 选中图片变化回调 (INSTANT 模式) */
    var onSelectChange: ((List<Pair<String, Uri>>) -> Unit)? = null

    /** 确认按钮点击回调 (CONFIRM 模式) */
    var onConfirm: ((List<Pair<String, Uri>>) -> Unit)? = null

    /** 是否显示相机入口 */
    var showCamera: Boolean = false
        set(value) {
            field = value
            // adapter being initialized means the init block has run and flCamera is bound.
            if (::adapter.isInitialized) {
                flCamera.visibility = if (value) View.VISIBLE else View.GONE
            }
        }

    /** 选择模式 */
    enum class SelectionMode {
        /** 即时回调 */
        INSTANT,
        /** 确认后回调 */
        CONFIRM
    }

    enum class RenderMode {
        ROUNDED,
        SQUARE
    }

    /**
     * The scope is a var because onDetachedFromWindow cancels it and swaps in a fresh one for
     * later loads.
     */
    private var scope = MainScope()
    private lateinit var adapter: AlbumPhotoAdapter

    /**
     * isLoaded flips as soon as loading starts, while isPhotosReady flips only after the list is
     * submitted; the pending fields hold a selection request made in between.
     */
    private var isLoaded = false
    private var isPhotosReady = false
    private var loadJob: Job? = null
    private var pendingSelectedPaths: List<Pair<String, Uri>>? = null
    private var pendingMaxSelectCount: Int = 10

    /**
     * These hold the last setSelectedPhotos arguments, which resetSelected replays.
     */
    private var initSelectedPaths: List<Pair<String, Uri>>? = null
    private var initMaxSelectCount = 10

    private var renderMode = RenderMode.ROUNDED
    /**
     * -1 means setPanelTop has not supplied a spacing, so the mode's itemSpacing is used.
     */
    private var dynamicSpacing = -1
    var enableDynamicSpacing = true

    /** 选择模式 */
    var selectionMode = SelectionMode.INSTANT
        set(value) {
            field = value
            updateConfirmButtonVisibility()
        }

    /** 最大选择数 (已扣除未在相册中匹配到的图片数) */
    private var maxSelectCount = 10

    /** 已选中的图片 (路径, Uri) 列表 */
    private val selectedPhotos = mutableListOf<Pair<String, Uri>>()

    /**
     * These are requested pairs whose path was not found in the loaded album; they are never
     * marked in the grid but always lead every reported result.
     */
    private val unMatchedList = mutableListOf<Pair<String, Uri>>()

    /** 权限缺失相关 */
    private val llNoPermission: View
    private val flGalleryContent: View

    /** 相机入口 */
    private val flCamera: View

    /** 相册列表 */
    private val rvPhotos: RecyclerView

    /** 确认按钮 */
    internal val tvConfirm: TextView

    /** 跳转设置按钮 */
    private val tvGoSettings: View

    /**
     * 7dp and 1dp are also the bounds used in applySpacingForCurrentMode, so ROUNDED maps to the
     * widest margins and SQUARE to the narrowest.
     */
    private val itemSpacing: Int
        get() = if (renderMode == RenderMode.ROUNDED) dp2px(7) else dp2px(1)

    init {
        LayoutInflater.from(context).inflate(R.layout.ah_aic_album_gallery_view, this, true)
        llNoPermission = findViewById(R.id.ll_no_permission)
        flGalleryContent = findViewById(R.id.fl_gallery_content)
        flCamera = findViewById(R.id.fl_camera)
        rvPhotos = findViewById(R.id.rv_album_photos)
        tvConfirm = findViewById(R.id.tv_confirm_upload)
        tvGoSettings = findViewById(R.id.tv_go_settings)

        // 相机入口
        flCamera.click { onCameraClick?.invoke() }

        // 初始化适配器 - 标记点击切换选中，图片点击打开 ImageSelectActivity
        adapter = AlbumPhotoAdapter(
            onItemClick = { photo, _ -> ImageSelectActivity.start(
                PageStack.getInstance().topActivity,
                mutableListOf<String>().apply { add(photo.path) },
                0, null, 1001, 0, null
            )
              },
            onItemSelect = { photo, _ -> toggleSelection(photo) }
        )

        // The grid starts at 4 columns; applySpacingForCurrentMode later recomputes the span count
        // from the width.
        rvPhotos.layoutManager = GridLayoutManager(context, 4)
        rvPhotos.adapter = adapter

        // 请求存储权限
        tvGoSettings.click {
            // This is the same single permission that hasPermission checks.
            val permissions =  arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
            )
            AhPermissionUtil.buildPermissionTask(context, permissions)
                .setTaskOnPermissionGranted {
                    // On grant, the state is rechecked, so the gallery loads or is simply shown.
                    checkAndLoad()
                }
                .setTaskOnPermissionDenied {
                    toast("请到设置中开启存储权限")
                }
                .execute()
        }

        // 确认按钮
        tvConfirm.click {
            // Unmatched pairs come first, followed by the selected ones in the order they were
            // tapped.
            val result = unMatchedList.toMutableList()
            result.addAll(selectedPhotos)
            onConfirm?.invoke(result.toList())
        }
    }

    /** 检查权限并加载 */
    private fun checkAndLoad() {
        if (hasPermission()) {
            if (!isLoaded) {
                loadPhotos()
            } else {
                showGallery()
            }
        } else {
            showNoPermission()
        }
    }

    /**
     * The check runs against PageStack's top activity, not this view's context.
     */
    private fun hasPermission(): Boolean {
        return PermissionUtils.checkPermission(PageStack.getInstance().topActivity,*arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
        ))
    }

    private fun showNoPermission() {
        llNoPermission.visibility = View.VISIBLE
        flGalleryContent.visibility = View.GONE
    }

    private fun showGallery() {
        llNoPermission.visibility = View.GONE
        flGalleryContent.visibility = View.VISIBLE
        updateConfirmButtonVisibility()
    }

    /**
     * 异步加载相册图片
     * 使用 IO 线程查询 MediaStore，完成后切回主线程更新 UI
     */
    private fun loadPhotos() {
        // Setting isLoaded before the query starts means a second checkAndLoad during the query
        // only shows the gallery instead of starting another load.
        isLoaded = true
        showGallery()

        // The coroutine runs on the main scope; only the query is moved to IO, so everything after
        // withContext touches views on the main thread.
        loadJob = scope.launch {
            val photos = withContext(Dispatchers.IO) {
                queryAllPhotos()
            }
            adapter.submitList(photos)
            // This is set after submitList so that setSelectedPhotos can match against
            // currentList.
            isPhotosReady = true

            val pendingPaths = pendingSelectedPaths
            if (pendingPaths != null) {
                val count = pendingMaxSelectCount
                // The pending request is cleared first; since isPhotosReady is now true,
                // setSelectedPhotos applies it instead of storing it again.
                pendingSelectedPaths = null
                setSelectedPhotos(count, pendingPaths)
            }
        }
    }

    /**
     * 查询 MediaStore 获取设备所有图片
     * 按 DATE_MODIFIED 降序排列，最新照片在前
     */
    private fun queryAllPhotos(): List<AlbumPhoto> {
        val photos = mutableListOf<AlbumPhoto>()

        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
        )

        val sortOrder = "${MediaStore.Images.Media.DATE_MODIFIED} DESC"

        // use closes the cursor; a null cursor leaves the list empty.
        ContentResolver.query(
            context.contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection, null, null, sortOrder
        )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    val path = cursor.getString(dataColumn)
                    // Rows without a DATA path are skipped because the path is the selection key.
                    if (path != null) {
                        val uri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                        )
                        photos.add(
                            AlbumPhoto(
                                id = id,
                                uri = uri,
                                path = path,
                            ))
                    }
                }
        }

        return photos
    }

    /**
     * 切换图片选中状态
     * 已选中则取消，未选中则添加，不超过 maxSelectCount
     * INSTANT 模式下立即回调选中结果
     */
    private fun toggleSelection(photo: AlbumPhoto) {
        // Selection is matched by file path, not by id or Uri.
        val existingIndex = selectedPhotos.indexOfFirst { it.first == photo.path }

        if (existingIndex >= 0) {
            selectedPhotos.removeAt(existingIndex)
        } else {
            // Only adding is capped, and removing is always allowed. For example, with
            // setSelectedPhotos(10, …) and 2 unmatched pairs the cap is 8, so a ninth tap shows
            // the toast and returns before any callback.
            if (selectedPhotos.size >= maxSelectCount) {
                android.widget.Toast.makeText(
                    context,
                    "最多选择${maxSelectCount}张图片",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                return
            }
            selectedPhotos.add(Pair(photo.path,photo.uri))
        }

        adapter.updateSelection(selectedPhotos.map { it.first }.toSet())

        if (selectionMode == SelectionMode.INSTANT) {
            // INSTANT reports the same shape as the confirm button: unmatched first, then
            // selected.
            val result = unMatchedList.toMutableList()
            result.addAll(selectedPhotos)
            onSelectChange?.invoke(result.toList())
        }

        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        tvConfirm.visibility = if (selectionMode == SelectionMode.CONFIRM) View.VISIBLE else View.GONE
        val count = selectedPhotos.size
        // Both numbers leave out unmatched pairs, since maxSelectCount has already had them
        // subtracted.
        tvConfirm.text = "确认选择（${count}/${maxSelectCount}）"
    }

    private fun updateConfirmButtonVisibility() {
        if (selectionMode == SelectionMode.CONFIRM) {
            // With 68dp of bottom padding and clipToPadding off, the last row can scroll up clear
            // of the confirm button area.
            rvPhotos.setPadding(0, 0, 0, dp2px(68))
            rvPhotos.clipToPadding = false
        } else {
            rvPhotos.setPadding(0, 0, 0, 0)
        }
        updateConfirmButton()
    }

    /** 获取已选中的图片路径列表 */
    fun getSelectedPhotos(): List<Pair<String, Uri>> = selectedPhotos.toList()

    /**
     * Cancelling the scope marks an unfinished loadJob as cancelled, which onAttachedToWindow
     * checks; a job that already completed is not marked, so no reload happens.
     */
    override fun onDetachedFromWindow() {
        adapter.destroy()
        scope.cancel()
        scope = MainScope()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only an interrupted load is restarted after reattaching.
        if (loadJob?.isCancelled == true) loadPhotos()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Spacing depends on width, so it is recomputed once the view has a real size.
        if (w > 0) applySpacingForCurrentMode()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // 窗口获得焦点时，检查权限和加载图片
        if (hasWindowFocus
            && !isLoaded
            && llNoPermission.visibility == View.VISIBLE) {
                checkAndLoad()
        }
    }

    /**
     * 重置选中状态
     */
    fun resetSelected() {
        // With no earlier call, this clears the selection and uses the default cap of 10.
        setSelectedPhotos(maxSelectCount = initMaxSelectCount,
            initSelectedPaths?:listOf())
    }

    /**
     * 滚动到首行
     */
    fun scroll2Top() {
        rvPhotos.scrollToPosition(0)
    }

    /**
     * 设置渲染宫格图片
     */
    fun setRenderMode(mode: RenderMode) {
        if (renderMode == mode) return
        renderMode = mode
        // Panel-driven spacing is dropped so the new mode's default applies until the next
        // setPanelTop.
        dynamicSpacing = -1
        adapter.setRoundCorner(renderMode == RenderMode.ROUNDED)
        applySpacingForCurrentMode()
    }

    /**
     * 设置面板顶部移动
     */
    fun setPanelTop(currentTop: Int, expandedTop: Int) {
        if (!enableDynamicSpacing) return
        val range = dp2px(100)
        val minSpacing = dp2px(1)
        val maxSpacing = dp2px(7)
        // Spacing grows linearly over the first 100dp below expandedTop. At expandedTop + 50dp, t
        // = 0.5, giving about 1 + 0.5 × 6 = 4dp, truncated in px. Positions above expandedTop
        // clamp to 1dp, and anything past the range uses 7dp.
        val spacing = if (currentTop <= expandedTop + range) {
            val t = ((currentTop - expandedTop).toFloat() / range).coerceIn(0f, 1f)
            (minSpacing + t * (maxSpacing - minSpacing)).toInt()
        } else maxSpacing
        // The layout is only redone when the truncated pixel spacing actually changes.
        if (dynamicSpacing != spacing) {
            dynamicSpacing = spacing
            applySpacingForCurrentMode()
        }
    }

    private fun applySpacingForCurrentMode() {
        val containerWidth = width
        // Width is 0 before layout; onSizeChanged calls this again later.
        if (containerWidth <= 0) return
        val spacing = if (dynamicSpacing >= 0) dynamicSpacing else itemSpacing
        val minSpacing = dp2px(1)
        val maxSpacing = dp2px(7)
        val minPadding = dp2px(1)
        val maxPadding = dp2px(18)
        // Spacing is mapped linearly onto the side margin. At 2 px per dp, a spacing of 8 px gives
        // ratio (8 − 2) / (14 − 2) = 0.5, so padding is 2 + 0.5 × (36 − 2) = 19 px.
        val ratio = if (maxSpacing > minSpacing) {
            ((spacing - minSpacing).toFloat() / (maxSpacing - minSpacing)).coerceIn(0f, 1f)
        } else 1f
        val padding = minPadding + ratio * (maxPadding - minPadding)
        val paddingPx = padding.toInt()

        (rvPhotos.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
            lp.marginStart = paddingPx
            lp.marginEnd = paddingPx
            rvPhotos.layoutParams = lp
        }

        val targetItemSize = dp2px(80)
        // One column per 80dp, never fewer than 4. For example, a 1080 px width at 3 px per dp
        // gives 1080 / 240 = 4.
        val spanCount = (containerWidth / targetItemSize).coerceAtLeast(4)
        val layoutManager = rvPhotos.layoutManager as? GridLayoutManager
        if (layoutManager != null) {
            layoutManager.spanCount = spanCount
            // Removing the first decoration means repeated calls replace the spacing decoration
            // added here instead of stacking offsets.
            if (rvPhotos.itemDecorationCount > 0) rvPhotos.removeItemDecorationAt(0)
            rvPhotos.addItemDecoration(GridSpacingDecoration(spanCount, spacing, spacing))
        }
        val effectiveWidth = containerWidth - paddingPx * 2
        // For example, 1080 px with 19 px margins leaves 1042 px. With 4 columns and 8 px spacing,
        // that gives (1042 − 24) / 4 = 254 px per item.
        val itemSize = (effectiveWidth - (spanCount - 1) * spacing) / spanCount
        if (itemSize > 0) adapter.updateItemSize(itemSize)
    }

    inner class GridSpacingDecoration(
        private val spanCount: Int,
        private val horizontalSpacing: Int,
        private val verticalSpacing: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Each column gets a left offset of c·s/n and a right offset of (n−1−c)·s/n, so
            // neighbours add up to s. With n = 4 and s = 8, the offsets are 0/6, 2/4, 4/2 and 6/0.
            // Only rows after the first get a top gap.
            val column = position % spanCount
            val row = position / spanCount
            outRect.left = column * horizontalSpacing / spanCount
            outRect.right = (spanCount - 1 - column) * horizontalSpacing / spanCount
            outRect.top = if (row == 0) 0 else verticalSpacing
        }
    }

    fun setSelectedPhotos(maxSelectCount: Int,paths: List<Pair<String, Uri>>) {
        // The arguments are recorded for resetSelected even when the request is deferred.
        initSelectedPaths = paths
        initMaxSelectCount = maxSelectCount
        // Before the first load finishes there is nothing to match against, so the request is
        // stored and replayed by loadPhotos.
        if (!isLoaded || !isPhotosReady) {
            pendingMaxSelectCount = maxSelectCount
            pendingSelectedPaths = paths
            return
        }

        selectedPhotos.clear()
        unMatchedList.clear()

        val remainingPaths = mutableListOf<Pair<String, Uri>>()
        for (path in paths) {
            // Each requested path is found by a linear scan of the adapter's current list.
            val exists = adapter.currentList().any { it.path == path.first }
            if (exists) {
                remainingPaths.add(path)
            } else {
                unMatchedList.add(path)
            }
        }

        // For example, setSelectedPhotos(10, three pairs) with one unmatched gives a cap of 9 and
        // two selected photos.
        this.maxSelectCount  = maxSelectCount - unMatchedList.size

        // The selection is replaced wholesale, and onSelectChange is not called from here.
        selectedPhotos.addAll(remainingPaths)
        adapter.updateSelection(selectedPhotos.map { it.first }.toSet())
        updateConfirmButton()
    }

}
