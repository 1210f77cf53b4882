/*
 * Shows a transparent full-width overlay during voice recording, placed on the window's decor view
 * and holding a wave view pinned to its bottom. Configure it with the setters first: the wave view
 * is built from those values each time showVoiceOverlay runs, and is dropped by hideVoiceOverlay.
 * While the overlay is shown, touch positions switch the wave between the NORMAL and CANCEL
 * styles, and throttled power values animate it. handleOperationState then calls onCancel or
 * onSend, depending on the last style set.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.Window
import android.widget.FrameLayout
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.component.AHVoiceWaveView.BackgroundClipMode
import com.briretec.llm.assistant.component.AHVoiceWaveView.VoiceWaveBackBreathStyle
import com.briretec.llm.assistant.component.AHVoiceWaveView.VoiceWaveStyle
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenHeight

class VoiceRecordingOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var voiceWaveView: AHVoiceWaveView? = null

    private var overlayLayoutListener: OnGlobalLayoutListener? = null

    /**
     * Screen height times 0.45, read once when waveHeight is initialized and again whenever a
     * non-positive height is passed in.
     */
    private val defaultWaveHeight by lazy { (getScreenHeight() * 0.45).toInt() }

    /**
     * These wave settings are read only in createVoiceWaveView, so changing them while the overlay
     * is shown does not affect the current wave.
     */
    private var waveHeight: Int = defaultWaveHeight
    private var waveHorizontalMarginPx: Int = 0
    private var waveMarginBottomPx: Int = 0
    private var waveBackgroundClipMode: BackgroundClipMode = BackgroundClipMode.CENTER
    private var waveBackgroundCornerRadiusDp: Float = 0f
    private var waveBackgroundMaskHeightDp: Float = 0f
    private var waveBreathStyle: VoiceWaveBackBreathStyle = VoiceWaveBackBreathStyle.BIG

    /**
     * Minimum gap in milliseconds between power values forwarded to the wave view.
     */
    private val volumeCallbackInterval = 35L
    private var lastVolumeCallbackTime = 0L

    var onCancel: (() -> Unit)? = null
    var onSend: (() -> Unit)? = null

    /**
     * How far above the top of the bars, in dp, a touch must be to select the cancel style.
     */
    private var cancelThresholdDp = 40f
    private var currentStyle: VoiceWaveStyle = VoiceWaveStyle.NORMAL

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // Being clickable makes the overlay consume touches, so they do not reach the views
        // beneath it.
        isClickable = true
        isFocusable = true
    }

    fun setWaveHeightAndHorizontalMargin(heightPx: Float, marginPx: Int) {
        // A height of 0f or below falls back to the default; a positive 300.7f becomes 300.
        waveHeight = if (heightPx > 0f) heightPx.toInt() else defaultWaveHeight
        waveHorizontalMarginPx = marginPx
    }

    fun setWaveMarginBottom(marginBottomPx: Int) {
        waveMarginBottomPx = marginBottomPx
    }

    fun handleBreathStyle(style: VoiceWaveBackBreathStyle) {
        waveBreathStyle = style
    }

    fun setBackgroundClipMode(mode: BackgroundClipMode) {
        this.waveBackgroundClipMode = mode
    }

    fun setBackgroundCornerRadius(radiusDp: Float) {
        this.waveBackgroundCornerRadiusDp = radiusDp
    }

    fun setBackgroundMaskHeight(heightDp: Float) {
        this.waveBackgroundMaskHeightDp = heightDp.coerceAtLeast(0f)
    }

    fun setCancelThreshold(thresholdDp: Float) {
        cancelThresholdDp = thresholdDp
    }

    fun show() {
        visibility = View.VISIBLE
        setWaveStyle(VoiceWaveStyle.NORMAL)
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setWaveStyle(style: VoiceWaveStyle) {
        currentStyle = style
        voiceWaveView?.apply {
            handleWaveStyle(style)
        }
    }

    /**
     * The outcome depends on the style last set: CANCEL calls onCancel, and any other style calls
     * onSend. Resetting the timestamp lets the next power update through at once.
     */
    fun handleOperationState() {
        lastVolumeCallbackTime = 0L
        when (currentStyle) {
            VoiceWaveStyle.CANCEL -> onCancel?.invoke()
            else -> onSend?.invoke()
        }
    }

    fun updatePower(power: Float) {
        val current = System.currentTimeMillis()
        // With the last update at 1000 ms, a call at 1020 is dropped and a call at 1035 passes.
        if (current - lastVolumeCallbackTime < volumeCallbackInterval) return
        lastVolumeCallbackTime = current
        voiceWaveView?.updateWithPower(power)
    }

    fun updateTouch(rawX: Float, rawY: Float) {
        updateWaveStyleByTouch(rawX, rawY)
    }

    fun showVoiceOverlay(
        anchorView: View,
        excludePaddingBottom: Boolean = true,
        window: Window? = null
    ) {
        // A second call while the overlay is attached, or while its listener is still registered,
        // does nothing, so no second wave view is added.
        if (parent != null) return
        if (overlayLayoutListener != null) return

        voiceWaveView = createVoiceWaveView().also { waveView ->
            addView(waveView)
        }
        // A new gesture starts as a send, like the new wave it shows.
        currentStyle = VoiceWaveStyle.NORMAL

        // Without an explicit window, the top activity's window is used.
        val rootView = (window ?: PageStack.getInstance().topActivity.window).decorView as? ViewGroup ?: return

        // The overlay covers the screen from the top down to the anchor's bottom edge
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val top = location[1]
        val bottom = top + anchorView.height

        // The height is the anchor's bottom edge in screen pixels, optionally minus its bottom
        // padding: with top 1800, height 200 and padding 40, the height is 1960.
        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            bottom - if (excludePaddingBottom) anchorView.paddingBottom else 0
        ).apply {
            gravity = Gravity.TOP
        }

        rootView.addView(this, layoutParams)

        // Keep the overlay height in sync when the anchor moves or resizes
        overlayLayoutListener = OnGlobalLayoutListener {
            // The listener can still fire after the overlay has been removed, so it stops here.
            if (parent == null) return@OnGlobalLayoutListener

            val loc = IntArray(2)
            anchorView.getLocationOnScreen(loc)
            val anchorTop = loc[1]
            val anchorBottom = anchorTop + anchorView.height
            val newHeight = anchorBottom - if (excludePaddingBottom) anchorView.paddingBottom else 0

            // The params are reassigned only when the height changes, which avoids requesting a
            // new layout on every pass.
            if (layoutParams.height != newHeight) {
                layoutParams.height = newHeight
                this.layoutParams = layoutParams
            }
        }

        anchorView.viewTreeObserver.addOnGlobalLayoutListener(overlayLayoutListener)
    }

    fun hideVoiceOverlay(anchorView: View) {
        // Pass the same anchor used in showVoiceOverlay, or the listener stays registered on the
        // anchor.
        if (overlayLayoutListener == null) return
        overlayLayoutListener?.let {
            anchorView.viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        overlayLayoutListener = null
        // The wave view is dropped so the next show builds a fresh one from the current settings.
        voiceWaveView?.let { removeView(it) }
        voiceWaveView = null
        (parent as? ViewGroup)?.removeView(this)
    }

    private fun createVoiceWaveView(): AHVoiceWaveView {
        return AHVoiceWaveView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                waveHeight
            ).apply {
                gravity = Gravity.BOTTOM
                bottomMargin = waveMarginBottomPx
                marginStart = waveHorizontalMarginPx
                marginEnd = waveHorizontalMarginPx
            }
            handleWaveStyle(VoiceWaveStyle.NORMAL)
            handleBreathStyle(waveBreathStyle)
            setBackgroundClipMode(waveBackgroundClipMode)
            setBackgroundCornerRadius(waveBackgroundCornerRadiusDp)
            setBackgroundMaskHeight(waveBackgroundMaskHeightDp)
        }
    }

    // Touches above the wave bars by more than the cancel threshold switch to the cancel style
    private fun updateWaveStyleByTouch(x: Float, y: Float) {
        val waveView = voiceWaveView ?: return

        val location = IntArray(2)
        waveView.getLocationOnScreen(location)
        val waveAreaTop = location[1].toFloat()
        // barsTopYInView is an offset inside the wave view, so adding it gives a screen Y.
        val topRegionThreshold = waveAreaTop + waveView.barsTopYInView

        // With the wave at 1200, bars at 100 and 40 dp equal to 120 px, the line is 1180, so a
        // touch at y 1150 selects CANCEL.
        val barsAreaTop = topRegionThreshold - cancelThresholdDp.dp2px()

        val style = if (y < barsAreaTop) VoiceWaveStyle.CANCEL else VoiceWaveStyle.NORMAL

        if (currentStyle != style) {
            currentStyle = style
        }

        // The style is passed to the wave view on every touch, even when it has not changed.
        waveView.handleWaveStyle(style)
    }
}
