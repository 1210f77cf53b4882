/*
 * Turns a Boolean delete outcome into one of two fixed toast messages.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.utils.toast

internal object DrawerMineFragmentDeleteResultToastTwo : Function1<Boolean, Unit> {
  override fun invoke(result: Boolean) {
    toast(if (result) "删除成功" else "删除失败")
  }
}
