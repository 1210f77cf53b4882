/*
 * Inflates the panel layout into itself and wires two rows. The album row opens the AlbumHelper
 * picker only while the cached image count is below the limit from CatchUtils; otherwise it shows
 * a toast naming that limit. The take-photo row does nothing itself and only forwards to
 * onPhotoClick. Picked paths go out through mPhotoPathCallBack. If the owner has not set that
 * callback by the time a pick finishes, the results are dropped.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.album.helper.AlbumHelper

class SlidingPanelContentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each entry pairs a picked path with a Uri. This view always sets the Uri to null. The
     * callback keeps only one listener, and a later assignment replaces it.
     */
    internal var mPhotoPathCallBack: ((List<Pair<String?, Uri?>>) -> Unit)? = null

    /**
     * The owner decides what happens when the take-photo row is tapped, because this view does no
     * camera work of its own.
     */
    var onPhotoClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_sliding_panel_content, this, true)

        // 相册点击事件
        findViewById<View>(R.id.ll_photo_album).click {
            // For example, with 3 images cached and a limit of 3, the picker stays closed and the
            // toast reports 3 instead.
            if (ChatInfoCache.size() < CatchUtils.getMaxImgCount()) {
                AlbumHelper.getInstance().openAlbum(
                    context,
                    object : AlbumHelper.Callback {
                        override fun cancel() {}
                        override fun success(strings: Array<String>) {
                            // An empty result produces no callback, so listeners never receive an
                            // empty list.
                            if (strings.isNotEmpty()) {
                                mPhotoPathCallBack?.invoke(strings.map { it to null }.toList())
                            }
                        }
                    },
                    1,
                    resources.getColor(com.taobao.selvodor.common.R.color.ahui_color_main),
                    false,
                    false,
                    1f,
                    2
                )
            } else {
                "单次上传最多支持${CatchUtils.getMaxImgCount()}张图片".toast()
            }

        }

        // 拍照点击事件
        findViewById<View>(R.id.ll_take_photo).click {
            onPhotoClick?.invoke()
        }
    }

    /** Opens the camera-or-pictures picker at once; what it returns goes to the photo path callback. */
    fun openCamera() {
        AlbumHelper.getInstance().openAlbum(context, object : AlbumHelper.Callback {
            override fun cancel() {}
            override fun success(strings: Array<String>) {
                // This uses the same path-to-null-Uri mapping as the album row, so both routes
                // hand listeners the same shape of data.
                if (strings.isNotEmpty()) mPhotoPathCallBack?.invoke(strings.map { it to null })
            }
        }, 1, resources.getColor(com.taobao.selvodor.common.R.color.ahui_color_main), false, false, 1f, 2)
    }

    fun setPhotoPathCallBack(callBack: (List<Pair<String?, Uri?>>) -> Unit) {
        mPhotoPathCallBack = callBack
    }

}
