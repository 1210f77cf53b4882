/*
 * Renders views, list contents and markdown tables into bitmaps and writes them as PNG images to
 * the shared pictures collection. Each download entry point first gets a bitmap from one of the
 * capture methods, then hands it to saveImageToGallery with the caller's name or a timestamped
 * default. The view-based entry points capture on the view's message queue, while the markdown
 * entry point captures directly. Capture methods return null on any exception, and callers turn
 * null into a failure toast. Saving runs on an IO coroutine and picks the MediaStore path or the
 * legacy file path by SDK level. It then recycles the bitmap and reports the outcome on the main
 * thread through optional callbacks or a toast.
 */
package com.briretec.llm.assistant.main.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.plugin.ChatMarkDownConfig
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver as AopContentResolver
import com.alibaba.wireless.security.aopsdk.replace.android.os.Environment as AopEnvironment

object TableImageUtils {

    /**
     * 截取RecyclerView的完整内容
     * @param recyclerView 要截取的RecyclerView
     * @param useContentWidth true表示使用内容自适应宽度，false表示使用RecyclerView宽度
     * @return 截取的Bitmap，失败返回null
     */
    fun captureRecyclerView(recyclerView: RecyclerView, useContentWidth: Boolean = true): Bitmap? {
        // Any exception thrown while binding, measuring or allocating the bitmap is printed and
        // becomes a null return, the same contract the other two capture methods follow.
        return try {
            val adapter = recyclerView.adapter ?: return null
            val itemCount = adapter.itemCount
            if (itemCount == 0) return null

            var totalHeight = 0
            var maxItemWidth = 0
            val viewHolders = mutableListOf<RecyclerView.ViewHolder>()

            // 创建并绑定所有item，测量找到最大宽度
            for (i in 0 until itemCount) {
                // Holders are created and bound straight from the adapter rather than taken from
                // the layout manager, so items scrolled out of sight are rendered too. These
                // holders are never attached to the RecyclerView or put in its pool.
                val viewHolder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i))
                adapter.onBindViewHolder(viewHolder, i)

                // 测量宽度
                val itemView = viewHolder.itemView
                // Measuring with UNSPECIFIED in both directions yields each item's natural width,
                // which is used only to pick the capture width. Heights from this pass are
                // discarded.
                itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                maxItemWidth = maxOf(maxItemWidth, itemView.measuredWidth)
                viewHolders.add(viewHolder)
            }

            // Example with content width on: a widest item of 2400 px and getwidthPixels returning
            // 1080 give min(2400, 2160) = 2160. With it off, a RecyclerView not yet laid out
            // (width 0) falls back to that same getwidthPixels value.
            val captureWidth = if (useContentWidth) {
                // 使用内容的最大宽度，但不超过屏幕宽度的2倍
                val screenWidth = DisplayMetrics.getwidthPixels(recyclerView.context.resources.displayMetrics)
                minOf(maxItemWidth, screenWidth * 2)
            } else {
                // 使用RecyclerView的宽度
                if (recyclerView.width > 0) recyclerView.width else
                    DisplayMetrics.getwidthPixels(recyclerView.context.resources.displayMetrics)
            }

            // 使用确定的宽度重新测量所有item并计算总高度
            for (viewHolder in viewHolders) {
                val itemView = viewHolder.itemView

                // The second pass fixes every item to the chosen width so wrapping content
                // reflows, and the resulting heights are summed. Layout must run here because draw
                // relies on the bounds it sets.
                itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(captureWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                itemView.layout(0, 0, itemView.measuredWidth, itemView.measuredHeight)
                totalHeight += itemView.measuredHeight
            }

            // 创建Bitmap
            val bitmap = Bitmap.createBitmap(captureWidth, totalHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The fresh bitmap stays transparent, unlike the white background used by
            // captureTableLayout and captureView.
            canvas.drawColor(Color.TRANSPARENT)

            // 绘制每个item
            var currentTop = 0
            // Items are stacked top to bottom in adapter order. With heights 100, 250 and 80, they
            // are drawn at offsets 0, 100 and 350 on a 430 px tall bitmap.
            viewHolders.forEach { viewHolder ->
                val itemView = viewHolder.itemView
                // Saving and restoring around the translate keeps each offset from adding onto the
                // next item's.
                canvas.save()
                canvas.translate(0f, currentTop.toFloat())
                itemView.draw(canvas)
                canvas.restore()
                currentTop += itemView.measuredHeight
            }

            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 截取TableLayout
     * @param tableLayout 要截取的TableLayout
     * @return 截取的Bitmap，失败返回null
     */
    fun captureTableLayout(tableLayout: TableLayout): Bitmap? {
        return try {
            // Only a table with no size yet is measured at its natural size and laid out at the
            // origin. A table that already has a size is drawn at its current size unchanged.
            if (tableLayout.width == 0 || tableLayout.height == 0) {
                tableLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                tableLayout.layout(0, 0, tableLayout.measuredWidth, tableLayout.measuredHeight)
            }

            // If the table is still zero-sized after measuring, createBitmap throws and the method
            // returns null.
            val bitmap = Bitmap.createBitmap(
                tableLayout.width,
                tableLayout.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            tableLayout.draw(canvas)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 截取View
     * @param view 要截取的View
     * @return 截取的Bitmap，失败返回null
     */
    fun captureView(view: View): Bitmap? {
        return try {
            // This uses the same fallback as captureTableLayout: an unmeasured view, such as one
            // inflated but never attached, gets its natural size before drawing.
            if (view.width == 0 || view.height == 0) {
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            }

            val bitmap = Bitmap.createBitmap(
                view.width,
                view.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // White is painted first so transparent parts of the view come out white in the PNG
            // rather than clear.
            canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Renders a markdown table string offscreen and saves it. Everything up to captureView runs on
     * the caller's thread, and only the save moves to IO.
     */
    @SuppressLint("MissingInflatedId")
    fun downloadMarkData(
        context: Context,
        markTableStr: String ,
        fileName: String? = null,
        quoteList: List<MultiSearchItem>? = null
    ) {
        try {
            // The quote list is handed over as a lambda, and null becomes an empty list.
            // Reference taps have no effect in this offscreen render.
            val markwonAdapterEntity = ChatMarkDownConfig.getMarkWon(context, referencesProvider = {quoteList?: emptyList() }, onClickSubscriptReference = { _, _, _ ->

            })
            val tableFullMarkWonAdapter =  ChatMarkDownConfig.getTableFullMarkWonAdapter()
            // The layout is inflated without a parent, so it has width and height 0 and
            // captureView measures it at its natural size. The RecyclerView inside is never
            // attached to a window.
            val view:View = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_down_mark_table, null)
            val rvMarkTable = view.findViewById<RecyclerView>(R.id.rv_mark_table)
            rvMarkTable.layoutManager = LinearLayoutManager(context)
            rvMarkTable.adapter = tableFullMarkWonAdapter
            // With no item animator, the one-shot draw does not depend on any item animation
            // state.
            rvMarkTable.setItemAnimator(null);
            rvMarkTable.setNestedScrollingEnabled(false);
            rvMarkTable.setHasFixedSize(false);
            // References are stripped from the markdown text before it reaches the adapter, while
            // quoteList still reaches getMarkWon through the provider lambda.
            tableFullMarkWonAdapter.setMarkdown(markwonAdapterEntity, MarkdownReferenceChunkUtils.removeReferences(markTableStr))
            val bitmap = captureView(view)
            // A null capture only shows a toast. Exceptions from inflation or binding land in the
            // catch below, which toasts the exception message instead.
            if(bitmap != null){
                saveImageToGallery(context,bitmap, fileName?: generateDefaultFileName())
            }else{
                "图片下载失败".toast()
            }
        }catch (e:Exception){
            e.printStackTrace()
            "下载失败：${e.message}".toast()
        }
    }

    /**
     * 下载RecyclerView内容到相册
     * @param context 上下文
     * @param recyclerView 要下载的RecyclerView
     * @param fileName 文件名，不包含扩展名（可选，如果不提供会自动生成）
     */
    fun downloadRecyclerView(
        context: Context,
        recyclerView: RecyclerView,
        fileName: String? = null
    ) {
        // Posting defers capture to the view's message queue on the main thread, so a layout pass
        // already pending can finish and the view has real sizes. Capture and saving therefore
        // happen after this method returns.
        recyclerView.post {
            val bitmap = captureRecyclerView(recyclerView, useContentWidth = true)
            if (bitmap != null) {
                saveImageToGallery(context, bitmap, fileName ?: generateDefaultFileName())
            } else {
                "图片下载失败".toast()
            }
        }
    }

    /**
     * 下载TableLayout内容到相册
     * @param context 上下文
     * @param tableLayout 要下载的TableLayout
     * @param fileName 文件名，不包含扩展名（可选，如果不提供会自动生成）
     */
    fun downloadTableLayout(
        context: Context,
        tableLayout: TableLayout,
        fileName: String? = null
    ) {
        // This is the same deferred capture as downloadRecyclerView, producing
        // captureTableLayout's white-backed image.
        tableLayout.post {
            val bitmap = captureTableLayout(tableLayout)
            if (bitmap != null) {
                saveImageToGallery(context, bitmap, fileName ?: generateDefaultFileName())
            } else {
                "图片下载失败".toast()
            }
        }
    }

    /**
     * 下载View内容到相册
     * @param context 上下文
     * @param view 要下载的View
     * @param fileName 文件名，不包含扩展名（可选，如果不提供会自动生成）
     */
    fun downloadView(
        context: Context,
        view: View,
        fileName: String? = null
    ) {
        view.post {
            val bitmap = captureView(view)
            if (bitmap != null) {
                saveImageToGallery(context, bitmap, fileName ?: generateDefaultFileName())
            } else {
                "图片下载失败".toast()
            }
        }
    }

    /**
     * The name is a fixed prefix plus a yyyyMMdd_HHmmss timestamp in the default locale.
     * saveImageToGallery appends ".png".
     */
    private fun generateDefaultFileName(): String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        return "表格_${sdf.format(Date())}"
    }

    /**
     * 将Bitmap保存到手机相册
     * 使用MediaStore API (Android 10+) 或 传统方式 (Android 9-)
     *
     * @param context 上下文
     * @param bitmap 要保存的Bitmap
     * @param fileName 文件名，不包含扩展名
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    fun saveImageToGallery(
        context: Context,
        bitmap: Bitmap,
        fileName: String = generateDefaultFileName(),
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        // A new scope is created per call and is tied to no lifecycle, so the save continues after
        // the caller's screen goes away. The save paths recycle the bitmap, so callers must not
        // draw it after this call.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                try {
                    val fullFileName = "$fileName.png"
                    var success = false
                    // Android 10 (API 29) 及以上使用 MediaStore API
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val resolver = context.contentResolver
                        val contentValues = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, fullFileName)
                            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                            put(
                                MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_PICTURES + "/表格"
                            )
                        }
                        val uri = AopContentResolver.insert(
                            resolver,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        )
                        // success becomes true only when a row was inserted and an output stream
                        // opened. A null uri or a null stream leads to the error branch of the
                        // result block below.
                        if (uri != null) {
                            resolver.openOutputStream(uri).use { outputStream ->
                                if (outputStream != null) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                                    success = true
                                }
                            }
                        }
                        // The bitmap is recycled on this branch whether or not the write
                        // succeeded.
                        bitmap.recycle()
                    }
                    // Android 9 及以下使用传统文件保存
                    else {
                        // Before Q the image goes to the public Pictures directory under
                        // WRITE_EXTERNAL_STORAGE, requested on the main thread. The first lambda
                        // recycles the bitmap and tells the user to enable the permission in
                        // settings. The second lambda performs the write.
                        val requiredPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                        withContext(Dispatchers.Main) {
                            requestPermission( context, arrayOf(requiredPermission),{
                                bitmap.recycle()
                                "请到设置中开启${context.resources.getString(R.string.app_name)}的读写权限".toast()
                            },{
                                // The file write switches back to IO and reports its own success
                                // or failure on the main thread, because the shared result block
                                // below is skipped for this branch.
                                launch {
                                    try {
                                        withContext(Dispatchers.IO) {
                                            try {
                                                val picturesDir = AopEnvironment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_PICTURES
                                                )
                                                val appDir = File(picturesDir, "表格")
                                                // If the folder cannot be created, opening the
                                                // file's output stream throws, and the catch below
                                                // reports the message.
                                                if (!appDir.exists()) {
                                                    appDir.mkdirs()
                                                }
                                                val file = File(appDir, fullFileName)
                                                file.outputStream().use { outputStream ->
                                                    bitmap.compress(
                                                        Bitmap.CompressFormat.PNG,
                                                        100,
                                                        outputStream
                                                    )
                                                }
                                                bitmap.recycle()
                                                withContext(Dispatchers.Main) {
                                                    if (onSuccess != null) {
                                                        onSuccess.invoke()
                                                    } else {
                                                        "图片已保存到相册".toast()
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                bitmap.recycle()
                                                withContext(Dispatchers.Main) {
                                                    val message = "保存失败：${e.message}"
                                                    if (onError != null) {
                                                        onError.invoke(message)
                                                    } else {
                                                        message.toast()
                                                    }
                                                }
                                            }
                                        }

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                            })
                        }
                        // Returning here skips the result block meant for Q and later. The legacy
                        // outcome is reported from inside the permission callback instead.
                        return@launch
                    }

                    // Android 10+ 处理结果
                    withContext(Dispatchers.Main) {
                        if (success) {
                            if (onSuccess != null) {
                                onSuccess.invoke()
                            } else {
                                "图片已保存到相册".toast()
                            }
                        } else {
                            if (onError != null) {
                                onError.invoke("无法创建文件输出流")
                            } else {
                                "保存失败".toast()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val message = "保存失败：${e.message}"
                    withContext(Dispatchers.Main) {
                        if (onError != null) {
                            onError.invoke(message)
                        } else {
                            message.toast()
                        }
                    }
                }
            } catch (e: Exception) {
                // The outermost catch only prints, covering anything thrown while reporting an
                // error.
                e.printStackTrace()
            }
        }
    }

}
