/*
 * Sets an ImageView's matrix so that the part of its drawable inside stretchRect is scaled to
 * targetSize. Each method switches the view to MATRIX scale type, builds a scale about the origin
 * and then translates by the scaled rect origin, so the rect's top-left lands at the view's
 * top-left. They differ only in how the scale and offset are chosen.
 */
package com.briretec.llm.assistant.main.utils

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size
import android.widget.ImageView
import kotlin.math.min

object MatrixStretchUtils {
    fun setMatrixStretch(imageView: ImageView, stretchRect: Rect, targetSize: Size) {
        imageView.scaleType = ImageView.ScaleType.MATRIX

        val matrix = Matrix()
        // X and Y scale independently, so the rect fills the target exactly. Example: rect
        // (10,20,110,70) into 200x200 gives scales 2 and 4 and an offset of -20,-80.
        val scaleX = targetSize.width / stretchRect.width().toFloat()
        val scaleY = targetSize.height / stretchRect.height().toFloat()

        val translateX = -stretchRect.left * scaleX
        val translateY = -stretchRect.top * scaleY

        matrix.setScale(scaleX, scaleY)
        matrix.postTranslate(translateX, translateY)

        imageView.imageMatrix = matrix
    }

    fun setMatrixStretchCenter(imageView: ImageView, stretchRect: Rect, targetSize: Size) {
        imageView.scaleType = ImageView.ScaleType.MATRIX

        val matrix = Matrix()
        val scaleX = targetSize.width / stretchRect.width().toFloat()
        val scaleY = targetSize.height / stretchRect.height().toFloat()

        val translateX = (targetSize.width - stretchRect.width() * scaleX) / 2 - stretchRect.left * scaleX
        val translateY = (targetSize.height - stretchRect.height() * scaleY) / 2 - stretchRect.top * scaleY

        matrix.setScale(scaleX, scaleY)
        matrix.postTranslate(translateX, translateY)

        imageView.imageMatrix = matrix
    }

    fun setMatrixStretchKeepAspectRatio(imageView: ImageView, stretchRect: Rect, targetSize: Size) {
        imageView.scaleType = ImageView.ScaleType.MATRIX

        val matrix = Matrix()
        val scaleX = targetSize.width / stretchRect.width().toFloat()
        val scaleY = targetSize.height / stretchRect.height().toFloat()

        // The smaller factor makes the whole rect fit; with the example above the scale is 2, the
        // rect becomes 200x100, and the leftover space stays at the bottom because nothing centers
        // it.
        val scale = min(scaleX, scaleY)
        val translateX = -stretchRect.left * scale
        val translateY = -stretchRect.top * scale

        matrix.setScale(scale, scale)
        matrix.postTranslate(translateX, translateY)

        imageView.imageMatrix = matrix
    }
}
