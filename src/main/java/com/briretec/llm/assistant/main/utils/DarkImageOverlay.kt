package com.briretec.llm.assistant.main.utils

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView

/** Dims images in night mode with a translucent black layer, so bright pictures do not glare. */
object DarkImageOverlay {
    private val NIGHT_OVERLAY = Color.argb(0x33, 0, 0, 0)

    /** The overlay colour for this uiMode, or null in day mode. */
    @JvmStatic
    fun overlayColorForUiMode(uiMode: Int): Int? =
        if (uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) NIGHT_OVERLAY else null

    /** Puts the overlay on the view in night mode and takes it off in day mode. */
    @JvmStatic
    fun applyIfNight(view: View) {
        val color = overlayColorForUiMode(view.resources.configuration.uiMode)
        if (view is ImageView) {
            if (color != null) view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP) else view.clearColorFilter()
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            view.foreground = color?.let { android.graphics.drawable.ColorDrawable(it) }
        }
    }
}
