/*
 * Returns a handler that opens the customer service dialog over the top activity of the page
 * stack. The dialog gets a themed wrapper as its context and that activity's fragment manager.
 */
package com.briretec.llm.assistant.main.chat.utils

import androidx.appcompat.app.AppCompatActivity
import com.briretec.client.global.PageStack
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.component.CustomerServiceDialog

fun showCustomerService(): () -> Unit = {
    val wrapContext = ThemeManager.wrapThemedContext(PageStack.getInstance().topActivity)
    val pageStackTopActivity = PageStack.getInstance().topActivity as AppCompatActivity
    CustomerServiceDialog(wrapContext, pageStackTopActivity.supportFragmentManager).show()
}
