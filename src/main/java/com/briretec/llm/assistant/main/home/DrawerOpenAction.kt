package com.briretec.llm.assistant.main.home

/**
 * 点击回调：委托 MainFragment.drawerClick() 处理抽屉。
 *
 * @param fragment 所属 MainFragment
 */
internal class DrawerOpenAction(private val fragment: MainFragment) : () -> Unit {
    override fun invoke() {
        // The drawer is handled entirely in drawerClick; this action only forwards the click.
        fragment.drawerClick()
    }
}
