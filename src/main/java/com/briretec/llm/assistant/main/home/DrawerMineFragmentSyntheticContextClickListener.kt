/*
 * Dispatches clicks by classId to a handler that also receives the stored listener, cast to that
 * handler's type.
 */
package com.briretec.llm.assistant.main.home

import android.app.Dialog
import android.view.View

public class DrawerMineFragmentSyntheticContextClickListener(
  public val listener: View.OnCreateContextMenuListener,
  private val classId: Int,
) : View.OnClickListener {
  override fun onClick(v: View) {
    // Id 0 needs listener to be a DrawerMineFragment and any other id needs a Dialog; a mismatch
    // throws ClassCastException on click.
    when (classId) {
      0 -> DrawerMineFragment.`$r8$lambda$xFVgPKJTLAaO_gTCDLHlyVMLVJ8`(listener as DrawerMineFragment, v)
      else -> `DeleteAccountBottomDialog$dialog$2$1`.`$r8$lambda$MaieivM2fe2O0wKAcmN7bsNkQlQ`(listener as Dialog, v)
    }
  }
}
