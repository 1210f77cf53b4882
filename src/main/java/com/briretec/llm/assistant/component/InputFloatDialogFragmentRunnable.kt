/*
 * Wraps one of many fragment-level tasks in a Runnable so it can be posted or delayed, choosing
 * the task from an integer kind fixed at construction.
 */
package com.briretec.llm.assistant.component

// Runs the fragment action selected by kind.
internal class InputFloatDialogFragmentRunnable(private val fragment: InputFloatDialogFragment, private val kind: Int) : Runnable {
  override fun run() {
    when (kind) {
      0 -> InputFloatDialogFragment.updateKeyBoardUITask28(fragment)
      // Kinds 1 to 4 route to helper objects for view-creation work rather than to the fragment
      // class itself, and kinds 3 and 4 share one helper.
      1 -> InputFloatDialogFragmentOnViewCreated6.onViewCreatedTask1(fragment)
      2 -> InputFloatDialogFragmentOnViewCreated84.onViewCreatedTask5(fragment)
      3 -> InputFloatDialogFragmentOnViewCreated92.onViewCreatedTask5(fragment)
      4 -> InputFloatDialogFragmentOnViewCreated92.onViewCreatedTask7(fragment)
      5 -> InputFloatDialogFragment.ensureShowWindowTask11(fragment)
      6 -> InputFloatDialogFragment.findKeyboardViewTask18(fragment)
      7 -> InputFloatDialogFragment.findKeyboardViewTask19(fragment)
      8 -> InputFloatDialogFragment.findKeyboardViewTask20(fragment)
      9 -> InputFloatDialogFragment.findKeyboardViewTask21(fragment)
      10 -> InputFloatDialogFragment.findKeyboardViewTask24(fragment)
      11 -> InputFloatDialogFragment.findKeyboardViewTask26(fragment)
      12 -> InputFloatDialogFragment.findKeyboardViewTask27(fragment)
      13 -> InputFloatDialogFragment.findKeyboardViewTask3(fragment)
      14 -> InputFloatDialogFragment.findKeyboardViewTask32(fragment)
      else -> InputFloatDialogFragment.dismissTask14(fragment)
    }
  }
}
