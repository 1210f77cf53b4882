package com.briretec.llm.assistant.main.home

import android.content.Context

/**
 * Drawer icon 点击：交由 MainActivity 处理抽屉图标点击。
 *
 * @param fragment 所属 MainFragment，用于获取 Activity
 */
internal class DrawerClickAction(private val fragment: MainFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Requires the fragment to be attached to a MainActivity; otherwise the cast throws.
        context.let {
            (fragment.activity as MainActivity).onDrawerIconClick()
        }
    }
}
