/*
 * Shows AlbumPanelView in a full-screen transparent dialog and reports the user's photo choice
 * through a callback exactly once per normal flow. show() stores the limit and camera flag in
 * arguments and keeps the callback on the instance; onCreate reads the arguments back,
 * onCreateView wires the panel's callbacks, and onViewCreated expands the panel. A confirm or
 * camera result marks resultDelivered, keeps the raw list in pendingPaths, and copies each Uri
 * into cacheDir on the IO dispatcher. Whichever runs first, the finished copy or onDismiss, takes
 * pendingPaths and clears it, so the caller gets either copied paths, raw paths, or an empty list
 * on plain dismissal.
 */
package com.briretec.llm.assistant.component

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 独立的相册选择 DialogFragment，以全屏 Dialog 形式展示 AlbumPanelView。
 */
class AlbumPickerDialogFragment : DialogFragment() {

    private var onResult: ((List<Pair<String, Uri?>>) -> Unit)? = null
    private var maxSelectCount = 1
    private var showCamera = false
    private lateinit var albumPanel: AlbumPanelView
    /**
     * Set as soon as a selection exists, before copying ends, so a later dismissal does not report
     * an empty list.
     */
    private var resultDelivered = false
    /**
     * Raw selection still waiting for its copy; whoever reads it first sets it to null, which
     * tells the other side the result is already sent.
     */
    private var pendingPaths: List<Pair<String, Uri?>>? = null

    companion object {
        private const val ARG_MAX_SELECT = "max_select"
        private const val ARG_SHOW_CAMERA = "show_camera"

        fun show(
            fm: FragmentManager,
            maxSelectCount: Int = 1,
            showCamera: Boolean = false,
            onResult: (List<Pair<String, Uri?>>) -> Unit
        ): AlbumPickerDialogFragment {
            return AlbumPickerDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_MAX_SELECT, maxSelectCount)
                    putBoolean(ARG_SHOW_CAMERA, showCamera)
                }
                // The callback is kept only as a field and is not part of the arguments bundle.
                this.onResult = onResult
            }.also { it.show(fm, "AlbumPickerDialogFragment") }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame plus a translucent theme, so the panel alone decides what is drawn.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar)
        // Falls back to one selectable photo when arguments are missing.
        maxSelectCount = arguments?.getInt(ARG_MAX_SELECT, 1) ?: 1
        showCamera = arguments?.getBoolean(ARG_SHOW_CAMERA, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = FrameLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        albumPanel = AlbumPanelView(requireContext()).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        root.addView(albumPanel)

        // 使用正方形选中态
        albumPanel.setRenderMode(AlbumGalleryView.RenderMode.SQUARE, false)
        albumPanel.setSelectedPhotos(maxSelectCount, emptyList())

        albumPanel.onConfirmUpload = { paths ->
            resultDelivered = true
            pendingPaths = paths
            lifecycleScope.launch {
                val converted = withContext(Dispatchers.IO) { copyToCacheDir(paths) }
                // Fragment 已被移除时不再回调
                if (!isAdded || pendingPaths == null) return@launch
                // Cleared before invoking, because dismissAllowingStateLoss then runs onDismiss,
                // which would otherwise deliver the same selection a second time.
                pendingPaths = null
                onResult?.invoke(converted)
                dismissAllowingStateLoss()
            }
        }

        // 拍照回流
        albumPanel.onTakeCamera = { paths, addToSelect ->
            if (addToSelect && paths.isNotEmpty()) {
                resultDelivered = true
                pendingPaths = paths
                lifecycleScope.launch {
                    val converted = withContext(Dispatchers.IO) { copyToCacheDir(paths) }
                    if (!isAdded || pendingPaths == null) return@launch
                    pendingPaths = null
                    onResult?.invoke(converted)
                    dismissAllowingStateLoss()
                }
            }
        }

        // 面板收起且尚未返回结果时关闭 Dialog
        albumPanel.onStandaloneStateChanged = { isOpen ->
            if (!isOpen && !resultDelivered) {
                // Dismissing here goes through onDismiss, which sends an empty list since no
                // result was given.
                dismissAllowingStateLoss()
            }
        }

        return root
    }

    /**
     * Three cases: no selection sends an empty list; a selection still being copied sends its
     * uncopied paths and clears pendingPaths so the coroutine skips its own delivery; a selection
     * already sent does nothing.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (!resultDelivered) {
            resultDelivered = true
            onResult?.invoke(emptyList())
        } else {
            pendingPaths?.let { pending ->
                pendingPaths = null
                onResult?.invoke(pending)
            }
        }
        super.onDismiss(dialog)
    }

    /**
     * Runs on the IO dispatcher. The output keeps the input's order and size. Any entry that
     * cannot be copied keeps its original path, and entries with a null Uri pass through as is.
     * For "/a/IMG_1.jpg" the copy is named "album_picker_<millis>_<unique>_IMG_1.jpg" in cacheDir.
     */
    private fun copyToCacheDir(paths: List<Pair<String, Uri?>>): List<Pair<String, Uri?>> {
        // Once detached there is no ContentResolver, so every path is returned unchanged.
        val ctx = context ?: return paths
        return paths.map { (path, uri) ->
            if (uri == null) return@map Pair(path, null)
            try {
                // createTempFile inserts a unique part between prefix and suffix, so two picks in
                // the same millisecond do not collide.
                val tempFile = File.createTempFile("album_picker_${System.currentTimeMillis()}_", "_${File(path).name}", ctx.cacheDir)
                // 无法打开输入流时保留原路径
                val input = ctx.contentResolver.openInputStream(uri) ?: return@map Pair(path, uri)
                input.use {
                    FileOutputStream(tempFile).use { output -> input.copyTo(output) }
                }
                // The copy's path is paired with the original Uri so the caller keeps both.
                Pair(tempFile.absolutePath, uri)
            } catch (_: Exception) {
                Pair(path, uri)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            // 清除背景变暗并使用透明背景
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // 禁用 Dialog 默认进/出场动画
            window.setWindowAnimations(0)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            @Suppress("DEPRECATION")
            window.statusBarColor = Color.TRANSPARENT
            @Suppress("DEPRECATION")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 导航栏透明
                window.navigationBarColor = Color.TRANSPARENT
            }
            // Content is laid out under the status bar, and the status bar icons are drawn dark.
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            )
            // Only the panel collapsing or a result can close the dialog, not a tap outside it.
            dialog?.setCanceledOnTouchOutside(false)
            // The window fills the screen from the top edge, matching the full-screen root layout.
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = android.view.Gravity.TOP
            window.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 延后到 view 挂载完成后再展开面板
        albumPanel.post { albumPanel.expand(showCamera) }
    }
}
