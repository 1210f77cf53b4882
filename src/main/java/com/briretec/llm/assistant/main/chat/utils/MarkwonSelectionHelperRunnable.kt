/*
 * Wraps one of three helper actions as a Runnable chosen by classId: 0 and 1 pick the first two,
 * and any other value picks the third.
 */
package com.briretec.llm.assistant.main.chat.utils

class MarkwonSelectionHelperRunnable(
    val helper: MarkwonSelectionHelper,
    val classId: Int,
) : Runnable {
  override fun run() =
      when (classId) {
        0 -> helper.runAction0()
        1 -> helper.runAction1()
        else -> helper.runAction2()
      }
}
