/*
 * Renders the images attached to a chat message in a vertical LinearLayout and rebuilds all
 * children on every setImages call. setImages chooses one of three layouts: a count-only view in
 * private mode, one sized image, or right-aligned rows of up to three square tiles. Every image
 * view comes from createImageView, so all share the placeholder and the rounded, stroked border.
 * Clicks report the tapped image's index in the full list kept in imageList. Touch interception is
 * turned off so the image views receive taps.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.network.model.ChatImageInfo
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

/**
 * 聊天消息中图片展示
 * 样式规则如下：
 * 1 包含1个图片
 * 2 2张及以上的，使用网格展示，图片大小满足长宽尺寸比为 1:1
 *
 * 情况 1 又细分如下：
 * - 没有长宽信息，单张图片展示大小固定
 * - 有长宽信息，图片展示大小根据长宽进行调整，图片最大展示尺寸，宽：高 = 294:193，最小展示大小尺寸，宽：高 = 140:60
 *
 * 情况 2 又细分如下：
 * - 图片大小固定，长宽比为 95:95
 *
 */
class ChatImageGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Sizes are in dp and are converted with dp2px where they are used. A grid tile is 95 square,
     * and a single image is kept between 140x60 and 294x193.
     */
    companion object {
        private const val GRID_ITEM_SIZE_DP = 95
        private const val MAX_COLUMNS = 3
        private const val SINGLE_MIN_WIDTH_DP = 140
        private const val SINGLE_MIN_HEIGHT_DP = 60
        private const val SINGLE_MAX_WIDTH_DP = 294
        private const val SINGLE_MAX_HEIGHT_DP = 193
    }

    /**
     * Holds the list from the last setImages call, so onImageClick receives the whole list and not
     * only the tapped item.
     */
    private var imageList: List<ChatImageInfo> = emptyList()

    init {
        // Grid rows stack from top to bottom.
        orientation = VERTICAL
    }

    // 点击回调
    var onImageClick: ((position: Int, imageList: List<ChatImageInfo>, view: View) -> Unit)? = null

    /**
     * 设置图片列表
     */
    fun setImages(images: List<ChatImageInfo>, isPrivateMode: Boolean = false, chatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE) {
        // Children are cleared first so that repeated calls replace the images instead of adding
        // to them.
        removeAllViews()
        imageList = images

        // An empty list leaves the view hidden and without children.
        if (images.isEmpty()) {
            visibility = GONE
            return
        } else {
            visibility = VISIBLE
        }

        // Private mode is checked before the image count, so even a single image shows only the
        // count.
        if (isPrivateMode) {
            // 隐私模式，仅展示文件数量
            addFileCountText(images.size)
        } else if (images.size == 1) {
            addSingleImage(images[0], chatPagerModeEnum)
        } else {
            addGridImages(images, chatPagerModeEnum)
        }
    }

    /**
     * 添加文件数量文本
     */
    private fun addFileCountText(count: Int) {
        val privateModeView = ChatImagePrivateView(context).apply {
            setCount(count)
        }
        addView(privateModeView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * 添加单张图片
     */
    private fun addSingleImage(image: ChatImageInfo, chatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE) {
        val selectMode = chatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE
        val imageView: ImageView
        // In select mode, 10dp is taken off both width bounds; the height bounds stay the same.
        val modeWidth = if (selectMode) dp2px(10) else 0
        val minImageSizeW = dp2px(SINGLE_MIN_WIDTH_DP) - modeWidth
        val minImageSizeH = dp2px(SINGLE_MIN_HEIGHT_DP)
        val maxImageSizeW = dp2px(SINGLE_MAX_WIDTH_DP) - modeWidth
        val maxImageSizeH = dp2px(SINGLE_MAX_HEIGHT_DP)
        // A missing width or height becomes 0, which calculateFitSize treats as unknown and
        // answers with the full maximum box.
        val (imageWidth, imageHeight) = calculateFitSize(image.width ?: 0, image.height ?: 0, maxImageSizeW, maxImageSizeH)

        // The minimum is applied to each axis separately, so the ratio can change. Example at
        // density 1: a 1000x100 source fits to 294x29, then the height is raised to 60, giving
        // 294x60. CENTER_CROP fills that box by cropping.
        val imageWidthFinal = if (imageWidth >= minImageSizeW) imageWidth else minImageSizeW
        val imageHeightFinal = if (imageHeight >= minImageSizeH) imageHeight else minImageSizeH

        imageView = createImageView().apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageUrl(image.fileUrl)

            setOnClickListener {
                // A single image always reports position 0.
                onImageClick?.invoke(0, imageList, it)
            }
        }
        addView(imageView, LayoutParams(imageWidthFinal, imageHeightFinal))
    }

    /**
     * Scales down only, keeping the aspect ratio: width first, then height. Example: 600x400 into
     * 294x193 has ratio 1.5, so it becomes 294x196 and then 289x193. A 100x50 source stays 100x50.
     * A width or height of zero or less returns maxW x maxH.
     */
    private fun calculateFitSize(srcWidth: Int = 0, srcHeight: Int, maxW: Int, maxH: Int): Pair<Int, Int> {
        var w = maxW
        var h = maxH

        if (srcWidth > 0 && srcHeight > 0) {
            var imageWidth = srcWidth
            var imageHeight = srcHeight

            //确保最大边在尺寸内，按照比例做缩放
            val ratio = srcWidth.toFloat() / srcHeight

            if (imageWidth > maxW) {
                imageWidth = maxW
                imageHeight = (imageWidth / ratio).toInt()
            }
            // This second check catches heights still over the limit after the width clamp.
            // Integer truncation can trim a pixel.
            if (imageHeight > maxH) {
                imageHeight = maxH
                imageWidth = (imageHeight * ratio).toInt()
            }

            w = imageWidth
            h = imageHeight
        }

        return Pair(w, h)
    }

    /**
     * 添加图片网格
     */
    private fun addGridImages(images: List<ChatImageInfo>, chatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE) {
        val selectMode = chatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE
        val gridMode = if (selectMode) dp2px(10) else 0
        // In select mode each square tile is 10dp smaller.
        val itemSize = dp2px(GRID_ITEM_SIZE_DP) - gridMode
        val horizontalGrid = context.resources.getDimensionPixelSize(R.dimen.ah_aic_spacing_horizontal_large)
        val verticalGrid = context.resources.getDimensionPixelSize(R.dimen.ah_aic_spacing_vertical_large)
        // Splits the list into rows of three; for example, five images give rows [0,1,2] and
        // [3,4].
        images.chunked(MAX_COLUMNS).forEachIndexed { rowIndex, rowItems ->
            val rowLayout = LinearLayout(context).apply {
                orientation = HORIZONTAL
                rowItems.forEachIndexed { colIndex, image ->
                    val imageView = createImageView().apply {
                        // CENTER_INSIDE fits a non-square image inside its square tile instead of
                        // cropping it, unlike the single-image case.
                        scaleType = ImageView.ScaleType.CENTER_INSIDE
                        setImageUrl(image.fileUrl)

                        // Turns the row and column back into the position in the full list; for
                        // example, row 1, column 1 gives 4.
                        val index = rowIndex * MAX_COLUMNS + colIndex
                        setOnClickListener {
                            onImageClick?.invoke(index, imageList, it)
                        }
                    }
                    val params = LayoutParams(itemSize, itemSize).apply {
                        // Horizontal spacing goes only between tiles, not before the first tile.
                        if (colIndex > 0) {
                            leftMargin = horizontalGrid
                        }
                    }
                    addView(imageView, params)
                }
            }
            val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // A short last row lines up with the right edge.
                gravity = Gravity.RIGHT
                // Vertical spacing goes only between rows.
                if (rowIndex > 0) {
                    topMargin = verticalGrid
                }
            }
            addView(rowLayout, params)
        }
    }

    /**
     * 创建 ImageView
     */
    private fun createImageView(): JKUrlImageView {
        return JKUrlImageView(context).apply {
            setPlaceHoldImageResId(R.drawable.ah_aic_chat_img_placeholder)
            // Rounded corners use the large corner radius and a 1dp light stroke.
            RoundRectFeature().also {
                it.radiusX = context.resources.getDimension(R.dimen.ah_aic_corner_radius_large)
                it.radiusY = context.resources.getDimension(R.dimen.ah_aic_corner_radius_large)
                it.strokeEnable = true
                it.strokeWidth = dp2px(1).toFloat()
                it.strokeColor = context.resources.getColor(R.color.ah_aic_color_eeeeee)
                addFeature(it)
            }
        }
    }

    /**
     * Never intercepts touches, so taps reach the image views' click listeners.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    /**
     * Requests from child views are dropped and not passed upward, so ancestors can still
     * intercept touches.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // 忽略子 View 的请求，不向父布局传递
    }
}
