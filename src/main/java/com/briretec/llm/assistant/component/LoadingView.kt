/*
 * A clickable, focusable RelativeLayout that inflates the loading layout and ties the image's
 * frame animation to its own visibility. Becoming VISIBLE starts the AnimationDrawable, and any
 * other visibility stops it.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.briretec.llm.assistant.main.R

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val loadingImage: ImageView

    init {
        // Being clickable lets the view consume taps, so they do not fall through to views beneath
        // it.
        isClickable = true
        isFocusable = true
        LayoutInflater.from(context).inflate(R.layout.ah_aic_loading, this, true)
        loadingImage = findViewById(R.id.loadingView_heart)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        try {
            val drawable = loadingImage.drawable
            // Only an AnimationDrawable is started or stopped; any other drawable, or none, is
            // left alone, and any exception is swallowed.
            if (drawable is AnimationDrawable) {
                if (visibility == View.VISIBLE) {
                    drawable.start()
                } else {
                    drawable.stop()
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
