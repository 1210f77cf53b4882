/*
 * Reports the soft keyboard's height in pixels to registered callbacks. Callers get an instance
 * from create, add callbacks, then call watch. On API 30 and above, the height comes from the IME
 * insets the decor view receives. Below that, the height is recomputed on each global layout as
 * the gap between the root view's height and the bottom of the visible display frame. Both paths
 * end in notifyHeightChangedIfNeeded, which calls callbacks only when the value differs from the
 * last one reported. The activity is held weakly, so helpers return early or 0 once it is gone,
 * and unwatch detaches the installed listener.
 */
package com.briretec.llm.assistant.keyboard

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.math.abs

class KeyboardObserver private constructor(
    activity: Activity
) {

    
    /**
     * Held weakly so the observer does not keep a finished activity alive; each helper re-reads it
     * and bails out on null.
     */
    private val activityRef = WeakReference(activity)
    private val callbacks = LinkedList<Callback>()
    /**
     * Visible display frame taken before the keyboard is expected; the global layout path computes
     * nothing until it has been captured.
     */
    private val initialRect = Rect()
    
    private var isWatching = false
    private var statusBarHeight = 0
    private var navigationBarHeight = 0
    private var minKeyboardHeightPx = 0
    private var screenHeight = 0
    private var lastCalculatedHeight = -1
    /**
     * When true, watch evaluates the current state at once instead of waiting for the next inset
     * dispatch or layout pass.
     */
    private var notifyOnceWatch = false
    /**
     * Starts at 0, so a hidden keyboard is never reported as a change; unwatch keeps it, so
     * watching again with an unchanged height fires nothing.
     */
    private var lastKeyboardHeight = 0
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var windowInsetsListener: View.OnApplyWindowInsetsListener? = null
    private var sameHeightCount = 0
    private var isInitialRectCaptured = false

    
    
    interface Callback {
        fun onKeyboardHeightChanged(height: Int)
    }

    init {
        initializeScreenMetrics()
        captureInitialRect()
    }

    /**
     * The contains check uses equals, so a callback registered twice is still called once per
     * change.
     */
    fun addCallback(callback: Callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: Callback) {
        callbacks.remove(callback)
    }

    fun watch(notifyNow: Boolean = false) {
        notifyOnceWatch = notifyNow

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setupWindowInsetsListener()
        } else {
            setupGlobalLayoutListener()
        }
        isWatching = true
    }

    /**
     * Detaches whichever listener is installed and clears the per-watch state; lastKeyboardHeight
     * is kept.
     */
    fun unwatch() {
        removeListeners()
        isWatching = false
        notifyOnceWatch = false
        sameHeightCount = 0
        lastCalculatedHeight = -1
    }

    fun isWatching(): Boolean {
        return isWatching
    }

    private fun initializeScreenMetrics() {
        val activity = activityRef.get() ?: return

        screenHeight = DisplayMetrics.getheightPixels(activity.resources.displayMetrics)
        statusBarHeight = getStatusBarHeight(activity)
        navigationBarHeight = getNavigationBarHeight(activity)

        
        val density = activity.resources.displayMetrics.density
        // Example: 120dp at density 2.75 gives 330px, and any computed height below that counts as
        // no keyboard.
        minKeyboardHeightPx = (MIN_KEYBOARD_HEIGHT_DP * density).toInt()
    }

    private fun setupWindowInsetsListener() {
        val decorView = getDecorView() ?: return

        windowInsetsListener = View.OnApplyWindowInsetsListener { v, insets ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val imeInsets = insets.getInsets(WindowInsets.Type.ime())
                val isImeVisible = insets.isVisible(WindowInsets.Type.ime())
                // A hidden IME maps to 0 even if an inset value is present; the insets are then
                // returned unchanged.
                val keyboardHeight = if (isImeVisible) imeInsets.bottom else 0

                notifyHeightChangedIfNeeded(keyboardHeight)
            }
            insets
        }

        decorView.setOnApplyWindowInsetsListener(windowInsetsListener)

        if (notifyOnceWatch) {
            // Requests a fresh inset dispatch so the listener above runs with the current IME
            // state.
            ViewCompat.requestApplyInsets(decorView)
        }
    }

    private fun setupGlobalLayoutListener() {
        val decorView = getDecorView() ?: return

        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            handleGlobalLayout()
        }

        decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        if (notifyOnceWatch) {
            // Runs the handler synchronously once so callbacks hear the current height without
            // waiting for a layout.
            handleGlobalLayout()
        }
    }

    private fun handleGlobalLayout() {
        
        // A pass that only captures the initial frame reports no height; the next layout does.
        if (!isInitialRectCaptured) {
            captureInitialRect()
            return
        }

        val keyboardHeight = calculateFromContentView()
        notifyHeightChangedIfNeeded(keyboardHeight)
    }


    private fun captureInitialRect() {
        val decorView = getDecorView() ?: return

        decorView.getWindowVisibleDisplayFrame(initialRect)

        // The frame can be empty before the window is laid out, so capture is retried after a post
        // to the view's queue; until then layouts are skipped.
        if (initialRect.isEmpty) {
            decorView.post {
                decorView.getWindowVisibleDisplayFrame(initialRect)
                isInitialRectCaptured = true
            }
        } else {
            isInitialRectCaptured = true
        }
    }

    private fun calculateFromContentView(): Int {
        val contentView = getContentView() ?: return 0
        val rect = Rect()

        contentView.getWindowVisibleDisplayFrame(rect)
        val decorViewHeight = contentView.rootView.height
        // Example: a root view 2400px high with a frame bottom of 1500 gives 900; a frame bottom
        // of 2274 gives 126, which the filter turns into 0.
        val keyboardHeight = decorViewHeight - rect.bottom

        return filterNoiseHeight(keyboardHeight)
    }

    private fun calculateFromDecorView(): Int {
        val decorView = getDecorView() ?: return 0
        val rect = Rect()

        decorView.getWindowVisibleDisplayFrame(rect)
        // Same difference as above, but measured against the decor view's own height.
        val keyboardHeight = decorView.height - rect.bottom

        return filterNoiseHeight(keyboardHeight)
    }

    private fun calculateFromRootViewDiff(): Int {
        if (activityRef.get() == null) return 0
        val decorView = getDecorView() ?: return 0

        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val visibleHeight = rect.height()

        // Example: screen 2400, status bar 84 and visible height 1416 give 900.
        val keyboardHeight = screenHeight - statusBarHeight - visibleHeight

        return filterNoiseHeight(keyboardHeight)
    }

    private fun calculateFromScreenDiff(): Int {
        val decorView = getDecorView() ?: return 0
        val currentRect = Rect()
        decorView.getWindowVisibleDisplayFrame(currentRect)

        val navBarHeight = if (hasNavigationBar()) navigationBarHeight else 0
        // How far the frame bottom has risen since the initial capture, minus the navigation bar
        // height when the device reports one.
        val keyboardHeight = initialRect.bottom - currentRect.bottom - navBarHeight

        return filterNoiseHeight(keyboardHeight)
    }

    // Groups positive heights lying within 50px of each other; returns the average of the
    // largest group, or the median height when no group has at least two members.
    private fun selectBestHeightOptimized(h1: Int, h2: Int, h3: Int, h4: Int): Int {
        val validHeights = listOf(h1, h2, h3, h4).filter { it > 0 }
        if (validHeights.isEmpty()) return 0
        if (validHeights.size == 1) return validHeights[0]

        val sorted = validHeights.sorted()
        val groups = mutableListOf<List<Int>>()
        var currentGroup = mutableListOf(sorted[0])

        for (i in 1 until sorted.size) {
            val diff = abs(sorted[i] - sorted[i-1])
            if (diff < 50) {
                currentGroup.add(sorted[i])
            } else {
                if (currentGroup.size >= 2) {
                    groups.add(currentGroup.toList())
                }
                currentGroup = mutableListOf(sorted[i])
            }
        }

        if (currentGroup.size >= 2) {
            groups.add(currentGroup)
        }

        return if (groups.isNotEmpty()) {
            // On a size tie, maxByOrNull keeps the first group, which holds the smaller heights.
            val bestGroup = groups.maxByOrNull { it.size } ?: groups[0]
            bestGroup.average().toInt()
        } else {
            // Example: 300, 400 and 520 are all at least 50 apart, so no group forms and sorted[1]
            // = 400 is returned; 300, 320 and 700 give the group [300, 320] and return 310.
            sorted[sorted.size / 2]
        }
    }

    private fun filterNoiseHeight(height: Int): Int {
        // Negative and zero values also fall below the threshold and become 0.
        return if (height < minKeyboardHeightPx) 0 else height
    }

    private fun notifyHeightChangedIfNeeded(keyboardHeight: Int) {
        if (keyboardHeight != lastKeyboardHeight) {
            notifyHeightChanged(keyboardHeight)
            lastKeyboardHeight = keyboardHeight
        }
    }

    private fun notifyHeightChanged(keyboardHeight: Int) {
        if (callbacks.isNotEmpty()) {
            // Iterating over a snapshot lets a callback add or remove callbacks during dispatch
            // without disturbing the loop.
            val callbacksCopy = ArrayList(callbacks)
            for (callback in callbacksCopy) {
                callback.onKeyboardHeightChanged(keyboardHeight)
            }
            callbacksCopy.clear()
        }
    }

    private fun getDecorView(): View? {
        return activityRef.get()?.window?.decorView
    }

    private fun getContentView(): View? {
        return activityRef.get()?.findViewById(android.R.id.content)
    }

    private fun removeListeners() {
        val decorView = getDecorView() ?: return

        globalLayoutListener?.let { listener ->
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }

        if (windowInsetsListener != null) {
            // Clears the view's insets listener slot outright, not just this class's listener.
            decorView.setOnApplyWindowInsetsListener(null)
        }

        globalLayoutListener = null
        windowInsetsListener = null
    }

    private fun hasNavigationBar(): Boolean {
        val activity = activityRef.get() ?: return false
        val resources = activity.resources

        // Uses the framework bool when it exists; otherwise a navigation bar is assumed when the
        // device has neither a permanent menu key nor a back key.
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return if (id > 0) {
            resources.getBoolean(id)
        } else {
            val hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey()
            val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
            !hasMenuKey && !hasBackKey
        }
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        // Framework dimension in pixels; 0 when the resource is not found.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) {
            activity.resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    private fun getNavigationBarHeight(activity: Activity): Int {
        val resources = activity.resources
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) {
            resources.getDimensionPixelSize(id)
        } else {
            0
        }
    }

    companion object {
        private const val MIN_KEYBOARD_HEIGHT_DP = 120

        /**
         * The constructor reads screen metrics and captures the initial frame at once, so the
         * activity's window must already exist for those values to be set.
         */
        fun create(activity: Activity): KeyboardObserver {
            return KeyboardObserver(activity)
        }
    }
}
