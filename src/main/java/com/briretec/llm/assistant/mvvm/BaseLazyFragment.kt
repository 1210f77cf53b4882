/*
 * Tracks whether the fragment is shown by combining userVisibleHint, hidden state and
 * resume/pause. It calls lazyLoad once per instance, on the first onResume. Visibility changes go
 * through updateVisibility, which reports only real transitions.
 */
package com.briretec.llm.assistant.mvvm

import com.briretec.client.base.AHBaseFragment
import com.briretec.inspect.theme.ThemeManager

/**
 * Calls [lazyLoad] on the first resume and reports visibility changes via [onVisibilityChanged].
 */
abstract class BaseLazyFragment : AHBaseFragment() {
    private var isLoaded = false
    private var isFragmentVisible = false

    var mEmptyStateListener: OnEmptyStateListener? = null

    fun setOnEmptyStateListener(listener: OnEmptyStateListener?) {
        this.mEmptyStateListener = listener
    }

    abstract fun lazyLoad()

    abstract fun onVisibilityChanged(visible: Boolean)

    private fun updateVisibility(visible: Boolean) {
        // Repeated calls with the same value are dropped, so onVisibilityChanged sees only
        // true-to-false or false-to-true changes.
        if (isFragmentVisible == visible) return
        isFragmentVisible = visible
        onVisibilityChanged(visible)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing matters only while a pager marks this fragment as the visible one.
        if (userVisibleHint) updateVisibility(!hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before resume the change is skipped; onResume reports visibility itself.
        if (isResumed) updateVisibility(isVisibleToUser && !isHidden)
    }

    override fun onResume() {
        super.onResume()
        val resConf = resources.configuration.uiMode
        val actConf = activity?.let { it.resources.configuration.uiMode }
        // Diagnostic reads of the theme state; the results are not used
        ThemeManager.getSystemNightLabel()
        activity
        ThemeManager.getMode()
        ThemeManager.isDarkModeActive()
        // isLoaded is a plain field that is not saved in state, so a recreated fragment loads
        // again.
        if (!isLoaded) {
            isLoaded = true
            lazyLoad()
        }
        if (userVisibleHint && !isHidden) {
            updateVisibility(true)
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint && !isHidden) {
            updateVisibility(false)
        }
    }

    interface OnEmptyStateListener {
        fun onEmpty(isEmpty: Boolean)
    }
}
