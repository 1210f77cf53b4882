/*
 * Shows album photos as square grid cells, loads their thumbnails in the background and reports
 * taps back to the caller. The caller pushes data in through submitList, updateSelection,
 * updateItemSize and setRoundCorner, and each of these redraws the whole list. Binding a cell
 * first looks in a memory cache shared by every adapter instance; on a miss it starts a coroutine
 * on loadScope that decodes the thumbnail, caches it and shows it on the main thread. A load is
 * cancelled when its cell is recycled or bound again, and destroy cancels every running load.
 */
package com.briretec.llm.assistant.component

import android.graphics.Bitmap
import android.os.Build
import android.util.LruCache
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.wireless.security.aopsdk.replace.android.provider.MediaStore
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlbumPhotoAdapter(
    private val onItemClick: (AlbumPhoto, Int) -> Unit,
    private val onItemSelect: (AlbumPhoto, Int) -> Unit
) : RecyclerView.Adapter<AlbumPhotoAdapter.PhotoViewHolder>() {

    /**
     * The adapter owns this list, and click handlers index into it by adapter position.
     */
    private val photos = mutableListOf<AlbumPhoto>()
    /**
     * Cell side in pixels; 0 means the side comes from the parent's width.
     */
    private var externalItemSize: Int = 0
    /**
     * Selection is matched by file path, not by id, so two entries that share a path show the same
     * state.
     */
    private val selectedPaths: MutableSet<String> = mutableSetOf() // 选中路径集合
    private var roundCorner = true // 是否开启圆角
    /**
     * SupervisorJob keeps one failed load from cancelling the rest. destroy() cancels the running
     * loads; loads launched after it (the view attached again) run in a fresh scope.
     */
    private var loadScope = CoroutineScope(Dispatchers.IO + SupervisorJob()) // 用于取消加载任务

    companion object {
        private const val THUMBNAIL_SIZE = 256 // 缩略图大小
        const val SPAN_COUNT = 4 // 默认一行 4 张
        // 内存缓存缩略图（LRU）
        private val thumbnailCache = object : LruCache<Long, Bitmap>((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8) {
            override fun sizeOf(key: Long, value: Bitmap): Int {
                return value.byteCount / 1024
            }
        }
    }

    /**
     * Returns a snapshot, so the caller can't change the adapter's list.
     */
    fun currentList(): List<AlbumPhoto> {
        return photos.toList()
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list have no
     * effect.
     */
    fun submitList(list: List<AlbumPhoto>) {
        photos.clear()
        photos.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Skips the full redraw when the size is unchanged.
     */
    fun updateItemSize(size: Int) {
        if (externalItemSize == size) {
            return
        }
        externalItemSize = size
        notifyDataSetChanged()
    }

    fun updateSelection(paths: Set<String>) {
        selectedPaths.clear()
        selectedPaths.addAll(paths)
        notifyDataSetChanged()
    }

    fun setRoundCorner(roundCorner: Boolean) {
        if (this.roundCorner == roundCorner) {
            return
        }
        this.roundCorner = roundCorner
        notifyDataSetChanged()
    }

    /**
     * Cached bitmaps stay; only the running loads stop.
     */
    fun destroy() {
        loadScope.cancel()
        loadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        // Falls back to SPAN_COUNT when the parent isn't a RecyclerView or the grid reports a span
        // count of 0 or less.
        val spanCount = (parent as? RecyclerView)?.let {
            (it.layoutManager as? GridLayoutManager)?.spanCount?.takeIf { count -> count > 0 } ?: SPAN_COUNT
        } ?: SPAN_COUNT
        val size = if (externalItemSize > 0) {
            externalItemSize
        } else {
            // Each cell gets an equal share of the parent width, e.g. 1080 px / 4 = 270 px.
            val safeParent = parent.width / spanCount
            safeParent
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ah_aic_album_photo_item, parent, false)
        view.layoutParams.height = size
        view.layoutParams.width = size
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val item = photos[position]
        // Holders made before updateItemSize keep their old size, so they are resized here when
        // bound.
        if (externalItemSize > 0) {
            // 如果外部设置了大小，确保每个item的大小一致
            val params = holder.itemView.layoutParams
            // Only the height is checked, because this code always sets both sides to the same
            // value.
            if (params.height != externalItemSize) {
                params.height = externalItemSize
                params.width = externalItemSize
                holder.itemView.requestLayout()
            }
        }
        holder.bind(item, selectedPaths.contains(item.path))
    }

    override fun getItemCount() = photos.size

    /**
     * Stops the load so the recycled holder doesn't start decoding work for a photo that is no
     * longer shown.
     */
    override fun onViewRecycled(holder: PhotoViewHolder) {
        holder.cancelLoad()
        super.onViewRecycled(holder)
    }

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPhoto: JKUrlImageView = itemView.findViewById(R.id.iv_album_photo)
        private val ivCheck: IconFont = itemView.findViewById(R.id.iv_album_check)
        private val ivCheckIconFont: ImageView = itemView.findViewById(R.id.iv_album_check_iconfont)
        private val ivCheckContainer: FrameLayout = itemView.findViewById(R.id.iv_album_check_container)
        private var loadJob: Job? = null // 图片加载任务
        private val roundRectFeature : RoundRectFeature
        /**
         * Id of the photo bound now, -1 until the first bind; a finished load compares against it
         * before it shows its bitmap.
         */
        var currentPhotoId: Long = -1

        init {
            roundRectFeature = RoundRectFeature()
            roundRectFeature.strokeColor = itemView.context.resources.getColor(R.color.ah_aic_color_eeeeee)
            roundRectFeature.strokeWidth = dp2px(1f)
            roundRectFeature.strokeEnable = true
            roundRectFeature.radiusX = dp2px(10).toFloat()
            roundRectFeature.radiusY = dp2px(10).toFloat()
            // The radius and stroke set here are overwritten on every bind to follow roundCorner.
            ivPhoto.addFeature(roundRectFeature)
        }

        // 异步加载缩略图
        private fun loadThumbnail(item: AlbumPhoto) {
            // Cancels any earlier load, so only the latest bind can decode for this holder.
            loadJob?.cancel()
            // 先检查缓存
            val cached = thumbnailCache.get(item.id)
            if (cached != null) {
                ivPhoto.setImageBitmap(cached) // 使用缓存缩略图
                return
            }
            // 无缓存，异步加载
            ivPhoto.setImageBitmap(null)
            loadJob = loadScope.launch {
                val thumbnail = try {
                    // From Android Q the resolver loads a bitmap scaled to the requested size.
                    // Older versions ask for the MINI_KIND thumbnail by media id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        itemView.context.contentResolver.loadThumbnail(item.uri, Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null)
                    } else {
                        MediaStore.Images.Thumbnails.getThumbnail(
                            itemView.context.contentResolver,
                            item.id,
                            android.provider.MediaStore.Images.Thumbnails.MINI_KIND,
                            null
                        )
                    }
                } catch (e: Exception) {
                    // A failed load leaves the cell empty and caches nothing, so the next bind
                    // tries again.
                    null
                }

                if (thumbnail != null) {
                    // 缓存缩略图
                    thumbnailCache.put(item.id, thumbnail)
                    // 检查当前绑定项是否仍为目标
                    withContext(Dispatchers.Main) {
                        // The holder may have been rebound to another photo while this ran. The
                        // bitmap is still cached but shown only if the ids match.
                        if (currentPhotoId == item.id) {
                            ivPhoto.setImageBitmap(thumbnail)
                        }
                    }
                }
            }
        }

        fun bind(item: AlbumPhoto, isSelected: Boolean) {
            currentPhotoId = item.id
            roundRectFeature.radiusX = if (roundCorner) dp2px(10).toFloat() else 0f
            roundRectFeature.radiusY = if (roundCorner) dp2px(10).toFloat() else 0f
            roundRectFeature.strokeEnable = roundCorner
            // Redraws so a change of roundCorner shows up even when the bitmap is unchanged.
            ivPhoto.invalidate()
            if (isSelected) {
                ivCheck.visibility = View.GONE
                ivCheckIconFont.visibility = View.VISIBLE
            } else {
                ivCheck.visibility = View.VISIBLE
                ivCheck.text = ivCheck.context.resources.getString(R.string.ah_aic_iconfont_not_selected_new)
                ivCheckIconFont.visibility = View.GONE
            }
            // The position is read at click time, not at bind time, so clicks after inserts or
            // moves use the item's current index. NO_POSITION means the item was removed or a
            // layout is pending.
            ivCheckContainer.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemSelect(photos[position], position)
                }
            }
            itemView.setOnClickListener {
                val pos = adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClick(photos[pos], pos)
                }
            }
            loadThumbnail(item)
        }

        fun cancelLoad() {
            // Drops the reference so a later cancel doesn't act on an old job.
            loadJob?.cancel()
            loadJob = null
        }
    }
}
