/*
 * Shows a toast saying whether a delete succeeded, based on its Boolean result.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.utils.toast

internal object DrawerMineFragmentDeleteResultToastOne : Function1<Boolean, Unit> {
  override fun invoke(result: Boolean) {
    // True selects the success text and false selects the failure text.
    toast(if (result) "删除成功" else "删除失败")
  }
}
