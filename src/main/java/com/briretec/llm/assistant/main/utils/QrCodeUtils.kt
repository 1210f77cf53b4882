/*
 * Turns a string into a styled QR code bitmap. ZXing's Encoder builds the module matrix, and each
 * dark data module is drawn as a circle on an Android Canvas. The three finder squares are drawn
 * afterwards as nested rounded squares, and an optional logo is painted over the centre. The
 * Context overload only loads a drawable resource, and the async variant runs the Drawable
 * overload on Dispatchers.Default. The error correction level follows content length, and the logo
 * area is cleared and the logo drawn only when that level is not L. The result is null for empty
 * content or a failed encode.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 二维码生成工具类
 * 支持自定义Logo、颜色和圆角风格
 */
object QrCodeUtils {

    /**
     * 默认二维码大小
     */
    private const val DEFAULT_SIZE = 512

    /**
     * 默认二维码颜色
     */
    private const val DEFAULT_QR_COLOR = Color.BLACK

    /**
     * 默认背景颜色（白色）
     */
    private const val DEFAULT_BG_COLOR = Color.WHITE

    /**
     * 定位角正方形区域的大小 (7x7 模块)
     */
    private const val FINDER_PATTERN_SIZE = 7

    /**
     * 二维码四周留白的宽度 (2 模块)
     */
    private const val QUIET_ZONE = 2

    /**
     * 内容长度超过该值时使用低纠错级别
     */
    private const val MAX_CONTENT_LENGTH_WARNING = 2000

    /**
     * 默认Logo占比（相对于二维码大小）
     */
    private const val DEFAULT_LOGO_SIZE = 0.2f

    /**
     * 定位角圆角半径（相对于定位角块的大小）
     */
    private const val DEFAULT_CORNER_RADIUS = 0.15f

    /**
     * 定位角外框宽度（相对于单个模块的大小）
     */
    private const val FINDER_STROKE_RATIO = 0.7f





    /**
     * 生成二维码图片
     *
     * @param context 上下文
     * @param content 二维码内容
     * @param size 二维码尺寸（像素）
     * @param logoResId Logo资源ID，可选
     * @param pixelColor 二维码像素颜色
     * @param bgColor 背景颜色
     * @param cornerRadius 定位角圆角半径
     * @param logoSizeRatio Logo 占二维码的比例（默认 0.2）
     * @return Bitmap 二维码Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun generateQrCode(
        context: Context,
        content: String,
        size: Int = DEFAULT_SIZE,
        @DrawableRes logoResId: Int = 0,
        pixelColor: Int = DEFAULT_QR_COLOR,
        bgColor: Int = DEFAULT_BG_COLOR,
        cornerRadius: Float = DEFAULT_CORNER_RADIUS,
        logoSizeRatio: Float = DEFAULT_LOGO_SIZE,
    ): Bitmap? {
        // A resource id of 0 means no logo; a drawable that loads as null also leads to no logo
        // being drawn.
        val drawable = if (logoResId != 0) {
            ContextCompat.getDrawable(context, logoResId)
        } else {
            null
        }
        return generateQrCode(
            content = content,
            size = size,
            logo = drawable,
            pixelColor = pixelColor,
            bgColor = bgColor,
            cornerRadius = cornerRadius,
            logoSizeRatio = logoSizeRatio
        )
    }



    /**
     * 异步生成二维码图片（在后台线程执行）
     *
     * @param content 二维码内容
     * @param size 二维码尺寸（像素）
     * @param logo Logo Drawable，可选
     * @param pixelColor 二维码像素颜色
     * @param bgColor 背景颜色
     * @param cornerRadius 定位角圆角半径
     * @param logoSizeRatio Logo 占二维码的比例（默认 0.2）
     * @return Bitmap 二维码Bitmap
     */
    suspend fun generateQrCodeAsync(
        content: String,
        size: Int = DEFAULT_SIZE,
        logo: Drawable? = null,
        pixelColor: Int = DEFAULT_QR_COLOR,
        bgColor: Int = DEFAULT_BG_COLOR,
        cornerRadius: Float = DEFAULT_CORNER_RADIUS,
        logoSizeRatio: Float = DEFAULT_LOGO_SIZE,
    ): Bitmap? {
        // Encoding and per-module drawing run on the Default dispatcher, and the synchronous
        // overload's result, null included, is returned unchanged.
        return withContext(Dispatchers.Default) {
            generateQrCode(content, size, logo, pixelColor, bgColor, cornerRadius,logoSizeRatio)
        }
    }

    /**
     * 生成二维码图片
     *
     * @param content 二维码内容
     * @param size 二维码尺寸（像素）
     * @param logo Logo Drawable，可选
     * @param pixelColor 二维码像素颜色
     * @param bgColor 背景颜色
     * @param cornerRadius 定位角圆角半径
     * @param logoSizeRatio Logo 占二维码的比例（默认 0.2）
     * @return Bitmap 二维码Bitmap
     */
    @JvmStatic
    @JvmOverloads
    fun generateQrCode(
        content: String,
        size: Int = DEFAULT_SIZE,
        logo: Drawable? = null,
        pixelColor: Int = DEFAULT_QR_COLOR,
        bgColor: Int = DEFAULT_BG_COLOR,
        cornerRadius: Float = DEFAULT_CORNER_RADIUS,
        logoSizeRatio: Float = DEFAULT_LOGO_SIZE
    ): Bitmap? {
        // Empty content is rejected before encoding, so callers must handle a null bitmap.
        if (content.isEmpty()) {
            return null
        }

        // 根据内容长度选择合适的纠错级别
        // 内容越长，纠错级别越低（容量越大），避免生成过大的二维码
        val errorCorrectionLevel = when {
            // For example, 2500 characters gives L, 1500 gives M and 800 gives H; exactly 2000
            // still gives M and exactly 1000 still gives H.
            content.length > MAX_CONTENT_LENGTH_WARNING -> ErrorCorrectionLevel.L // 低纠错，最大容量
            content.length > 1000 -> ErrorCorrectionLevel.M // 中纠错，中等容量
            else -> ErrorCorrectionLevel.H // 高纠错，容错能力强
        }

        // 使用ZXing生成二维码矩阵
        val qrCode = try {
            // Any encoder exception, such as content too large for a QR code at the chosen level,
            // is printed and turned into a null result instead of propagating.
            Encoder.encode(content, errorCorrectionLevel)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        // Cells hold 1 for dark modules; every other value is left as the background colour.
        val matrix = qrCode.matrix
        val matrixSize = matrix.width
        val matrixHeight = matrix.height

        // 计算单元格大小
        // 为四个方向的留白与计算根据规范保留模块边界占位
        val totalBlocks = matrixSize + 2 * QUIET_ZONE
        // Two quiet-zone modules are reserved on each side. For example, a 25-module matrix gives
        // 29 blocks, and at size 512 each cell is about 17.66 px, so the matrix starts about 35.3
        // px in.
        val cellSize = size.toFloat() / totalBlocks.toFloat()

        // 创建Bitmap
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // All drawing below goes straight into the returned bitmap.
        val canvas = Canvas(bitmap)

        // 绘制背景
        canvas.drawColor(bgColor)

        // 绘制二维码模块
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // One paint is shared by every data dot.
            color = pixelColor
            style = Paint.Style.FILL
        }

        // 三个定位角的位置（仅绘制模块矩阵本身，周围多留的空白不需要额外绘制）
        val finderPatterns = listOf(
            Pair(0, 0),                    // 左上
            Pair(matrixSize - FINDER_PATTERN_SIZE, 0),  // 右上
            Pair(0, matrixHeight - FINDER_PATTERN_SIZE)  // 左下
        )

        // 计算 Logo 区域（如果有）
        val logoRect: RectF? = if (logo != null && errorCorrectionLevel != ErrorCorrectionLevel.L) {
            // The cleared area is the logo square padded by 15% of its side on every edge. At size
            // 512 and ratio 0.2, the logo is 102.4 px, and the rectangle runs from 189.44 to
            // 322.56 on both axes.
            val logoSize = size * logoSizeRatio
            val logoLeft = (size - logoSize) / 2 - logoSize * 0.15f
            val logoTop = (size - logoSize) / 2 - logoSize * 0.15f
            val logoRight = logoLeft + logoSize + logoSize * 0.15f * 2
            val logoBottom = logoTop + logoSize + logoSize * 0.15f * 2
            RectF(logoLeft, logoTop, logoRight, logoBottom)
        } else {
            null
        }

        // 绘制主要二维码区域（根据矩阵数据）
        for (y in 0 until matrixHeight) {
            for (x in 0 until matrixSize) {
                // Only cells equal to 1 produce a dot.
                val bitValue = matrix[x, y].toInt()
                if (bitValue == 1) {
                    // 检查是否是定位角区域
                    val isFinderPattern = finderPatterns.any { (offsetX, offsetY) ->
                        x >= offsetX && x < offsetX + FINDER_PATTERN_SIZE &&
                        y >= offsetY && y < offsetY + FINDER_PATTERN_SIZE
                    }

                    // Modules inside any of the three 7x7 finder squares are skipped here, because
                    // those squares are drawn afterwards as whole shapes.
                    if (!isFinderPattern) {
                        // 计算模块位置（加上固定边框偏移！）
                        val centerX = (x + QUIET_ZONE + 0.5f) * cellSize
                        // Centres are shifted by the quiet zone plus half a cell. For example, x =
                        // 0 at a cell size of 17.66 gives a centre x of about 44.1.
                        val centerY = (y + QUIET_ZONE + 0.5f) * cellSize

                        // 检查是否在Logo区域内（如果有Logo）
                        val inLogoArea = logoRect?.contains(centerX, centerY) == true

                        // Dots whose centre falls inside the padded logo rectangle are left out,
                        // leaving background around the logo.
                        if (!inLogoArea) {
                            // A radius of 0.4 cells gives dots 0.8 cells wide, so neighbouring
                            // dots keep a gap of 0.2 cells.
                            val radius = cellSize * 0.4f // 圆形模块
                            canvas.drawCircle(centerX, centerY, radius, paint)
                        }
                    }
                }
            }
        }

        // 绘制定位角（圆角实心块）
        for ((offsetX, offsetY) in finderPatterns) {
            // The offsets are in modules and gain the quiet zone before scaling. For example, the
            // top-right square of a 25-module matrix starts at module 18, so it starts at 20 cells
            // in pixels.
            val startX = (offsetX + QUIET_ZONE) * cellSize
            val startY = (offsetY + QUIET_ZONE) * cellSize
            // The fraction in cornerRadius is scaled separately for each of the three nested
            // shapes.
            drawFinderPattern(
                canvas = canvas,
                startX = startX,
                startY = startY,
                patternSize = FINDER_PATTERN_SIZE * cellSize,
                moduleSize = cellSize,
                color = pixelColor,
                bgColor = bgColor,
                cornerRadius = cornerRadius
            )
        }

        // 绘制 Logo（如果有）
        if (logo != null && errorCorrectionLevel != ErrorCorrectionLevel.L) {
            // The logo uses the unpadded square, so it sits centred inside the cleared area.
            drawLogo(canvas, logo, size, logoSizeRatio, bgColor)
        }

        return bitmap
    }
    
    /**
     * 绘制定位角（圆角实心块）
     */
    private fun drawFinderPattern(
        canvas: Canvas,
        startX: Float,
        startY: Float,
        patternSize: Float,
        moduleSize: Float,
        color: Int,
        bgColor: Int,
        cornerRadius: Float
    ) {
        // The outer dark square, the background-coloured inner square and the dark centre are
        // drawn in that order. Each one covers the previous, so reordering would hide the ring.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        
        // 外框圆角矩形
        val outerBorderWidth = moduleSize * FINDER_STROKE_RATIO
        val outerRectF = RectF(
            startX,
            startY,
            startX + patternSize,
            startY + patternSize
        )
        // The radius is a fraction of the whole square. For example, 7 cells of 17.66 px gives
        // 123.6 px, and 0.15 of that is about 18.5 px.
        val outerCornerRadius = patternSize * cornerRadius
        paint.color = color
        canvas.drawRoundRect(outerRectF, outerCornerRadius, outerCornerRadius, paint)
        
        // 中间透明/背景色区域
        val innerX = startX + outerBorderWidth
        val innerY = startY + outerBorderWidth
        // The dark ring is 0.7 modules thick, so the light square spans 5.6 modules.
        val innerSize = patternSize - outerBorderWidth * 2
        val innerRectF = RectF(innerX, innerY, innerX + innerSize, innerY + innerSize)
        paint.color = bgColor
        canvas.drawRoundRect(innerRectF, innerSize * cornerRadius, innerSize * cornerRadius, paint)
        
        // 中心块
        val centerX = startX + 2 * moduleSize
        val centerY = startY + 2 * moduleSize
        // The centre block starts 2 modules in and is 3 modules wide, which leaves a light gap of
        // 1.3 modules inside the ring.
        val centerSize = patternSize - 4 * moduleSize
        val centerRectF = RectF(centerX, centerY, centerX + centerSize, centerY + centerSize)
        paint.color = color
        canvas.drawRoundRect(centerRectF, centerSize * cornerRadius, centerSize * cornerRadius, paint)
    }
    
    /**
     * 绘制 Logo
     */
    private fun drawLogo(canvas: Canvas, logo: Drawable, size: Int, logoSizeRatio: Float, bgColor: Int) {
        // The size is truncated to whole pixels and the offset uses integer division. For example,
        // 512 × 0.2 gives 102, and the logo then starts at 205.
        val logoSize = (size * logoSizeRatio).toInt()
        val logoLeft = (size - logoSize) / 2
        val logoTop = (size - logoSize) / 2
        
        // 绘制 Logo
        logo.setBounds(logoLeft, logoTop, logoLeft + logoSize, logoTop + logoSize)
        // The logo is drawn last, on top of the dots and finder squares.
        logo.draw(canvas)
    }
}
