/*
 * Requests the RECORD_AUDIO permission for the long-press voice flow, handing requestPermission
 * two callbacks that each set the fragment's dismissal flag, one of them also showing a denial
 * toast.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import com.briretec.llm.assistant.main.utils.requestPermission

internal class InputFloatDialogFragmentLongPressPermissionRequest(
    private val fragment: InputFloatDialogFragment
) : (Context) -> Unit {
  public override fun invoke(it: Context) {
    // The passed-in context is unused; the fragment's own context is taken instead, and
    // requireContext throws if the fragment is not attached.
    val context = fragment.requireContext()
    requestPermission(context, arrayOf("android.permission.RECORD_AUDIO"),
        InputFloatDialogFragmentLongPressDeniedAction(fragment),
        InputFloatDialogFragmentLongPressDismissAction(fragment))
  }
}
