package com.briretec.llm.assistant.component

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.toast

/**
 * The input sheet's row of attached pictures: one [ChatImageUpLoadView] per picture (each uploads
 * itself through its [ChatImageUploadTask] into [ChatInfoCache]), then a "+" placeholder while
 * more may be added. The row hides itself when empty.
 */
class ChatImageListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val container = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private val items = mutableListOf<ChatImageUpLoadView>()
    private val itemSize = dp2px(56)

    private val placeholder = TextView(context).apply {
        text = "+"
        textSize = 22f
        gravity = android.view.Gravity.CENTER
        setBackgroundColor(0xFFF5F5F5.toInt())
        click { onPlaceholderClick?.invoke() }
    }

    private var onPlaceholderClick: (() -> Unit)? = null
    private var onContentSizeCallBack: (() -> Unit)? = null
    private var onPreviewStatus: ((Boolean) -> Unit)? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(container)
        container.addView(placeholder, LinearLayout.LayoutParams(itemSize, itemSize))
        refresh()
    }

    fun setOnPlaceholderClick(listener: () -> Unit) {
        onPlaceholderClick = listener
    }

    fun setOnContentSizeCallBack(listener: () -> Unit) {
        onContentSizeCallBack = listener
    }

    fun setOnPreviewStatus(listener: (Boolean) -> Unit) {
        onPreviewStatus = listener
    }

    /** Local paths of the pictures in the row, in order. */
    fun getFiles(): List<String> = items.mapNotNull { it.getTask()?.imgLocalPath }

    fun isLoading(): Boolean = items.any { it.getTask()?.status == ChatImageUploadTask.TaskStatus.LOADING }

    /** True when a send may go ahead; while a picture still uploads it says so and answers false. */
    fun checkFileUploadStatus(): Boolean {
        if (isLoading()) {
            toast("请等待文件文件上传完成后发送")
            return false
        }
        return true
    }

    /** Adds the pictures not yet in the row and starts their uploads, up to the allowed count. */
    fun addFiles(files: List<Pair<String?, Uri?>>) {
        val present = getFiles().toMutableSet()
        for ((path, uri) in files) {
            if (path.isNullOrEmpty() || !present.add(path)) continue
            if (items.size >= CatchUtils.getMaxImgCount()) {
                "单次上传最多支持${CatchUtils.getMaxImgCount()}张图片".toast()
                break
            }
            addItem().setImgPath(path, uri)
        }
        refresh()
    }

    /** Makes the row hold exactly the given pictures: others are cancelled, new ones uploaded. */
    fun syncFiles(files: List<Pair<String?, Uri?>>) {
        val wanted = files.mapNotNull { it.first }.toSet()
        items.filter { it.getTask()?.imgLocalPath !in wanted }.forEach { removeItem(it, cancel = true) }
        addFiles(files)
    }

    /** Rebuilds the row from the pictures kept in [ChatInfoCache] (a reopened sheet). */
    fun loadFromCache() {
        items.toList().forEach { removeItem(it, cancel = false) }
        for (info in ChatInfoCache.getAll()) {
            val task = ChatImageUploadTask(info.imgLocalPath, info.imgLocalUri?.let(Uri::parse))
            when (info.taskStatus) {
                "SUCCESS" -> task.restoreAsSuccess(info.ossKey, info.ossUrl, info.width, info.height)
                "LOADING" -> task.restoreAsLoading(info.ossKey, info.ossUrl)
                "ANALYSIS_FAIL", "fail" -> task.restoreAsFail(info.ossKey, info.ossUrl, info.errorMsg)
                else -> task.restoreAsUpload(info.ossKey, info.ossUrl, info.errorMsg)
            }
            addItem().bindTask(task)
        }
        refresh()
    }

    private fun addItem(): ChatImageUpLoadView {
        val view = ChatImageUpLoadView(context)
        view.onClearClick = { removeItem(view, cancel = false) ; refresh() }
        items.add(view)
        container.addView(view, items.size - 1, LinearLayout.LayoutParams(itemSize, itemSize).apply {
            marginEnd = dp2px(8)
        })
        return view
    }

    private fun removeItem(view: ChatImageUpLoadView, cancel: Boolean) {
        if (cancel) view.getTask()?.cancel()
        view.detachTask()
        items.remove(view)
        container.removeView(view)
    }

    private fun refresh() {
        placeholder.visibility = if (items.size < CatchUtils.getMaxImgCount()) View.VISIBLE else View.GONE
        visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        onContentSizeCallBack?.invoke()
    }
}
