/*
 * Sends a click to one of several static handlers, chosen by the classId fixed at construction.
 * This lets one listener class serve many views. The clicked view is passed through unchanged, and
 * classId is the only state the listener holds.
 */
package com.briretec.llm.assistant.main.home

import android.view.View
import com.briretec.inspect.task.DebugToolsConfigTask
import com.briretec.llm.assistant.main.search.ui.IntelligentAnalysisView

public class DrawerMineFragmentSyntheticClickListener(
  private val classId: Int,
) : View.OnClickListener {
  override fun onClick(v: View) {
    // Ids 0 and 16 go to DrawerMineFragment, and 1 through 15 go to
    // DebugToolsConfigTask.DebugToolsProvider. Any other value, including negatives, goes to
    // IntelligentAnalysisView.
    when (classId) {
      0 -> DrawerMineFragment.`$r8$lambda$uwmaFKeGigvSSwKy0yNAIQvI5R4`(v)
      // Each id maps to exactly one handler, so renumbering a branch redirects every view that was
      // built with that id.
      1 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$HdZGRNcYDO_pX32Wd8YJMJ005ds`(v)
      2 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$Oc0lXrB2Q0YVLILJ0Ic1_lxg5_A`(v)
      3 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$e4NvVsKyXX1jHCugucEqoYk8b5M`(v)
      4 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$GAVW8wh4FwHK_0meBCH3puEuE5E`(v)
      5 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$0EOLJ1pxvPRzkhIxsk26BsuaGCA`(v)
      6 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$8sMUFcL8UJiWsqJkgpbkYlfYRrE`(v)
      7 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$O06mw0Enil_r_u8ON8R9iEvwRlU`(v)
      8 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$WucSEjS41yDiO8cAdmPF_5k70TU`(v)
      9 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$cUosMpzho64p0TSHFZOr9rJJ5_U`(v)
      10 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$l7E7sROJf_3IsP8h_35_RmKo_x0`(v)
      11 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$ebfsSRhVbMnELNkmbdELkTDx9FA`(v)
      12 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$uEaxFDvUmXIOIove0aYfG4FLL40`(v)
      13 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$uka5cu5vQRE_goa1eF3nW_n_0Ao`(v)
      14 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$3kJI0X5UabzOasLViqnJK0iJPMw`(v)
      15 -> DebugToolsConfigTask.DebugToolsProvider.`$r8$lambda$aC1oqOCO3DtQwkgoXj8vEimIxSk`(v)
      // Id 16 returns to DrawerMineFragment after the debug-tool range, so ids are not grouped
      // strictly by target class.
      16 -> DrawerMineFragment.`$r8$lambda$Sxdr9fRuxqqS8EIlHo2TQimgtDE`(v)
      else -> IntelligentAnalysisView.`$r8$lambda$5GIXrSnmjiakxQEZ202mEHBhfQM`(v)
    }
  }
}
