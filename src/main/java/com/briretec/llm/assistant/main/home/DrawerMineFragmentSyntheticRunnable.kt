/*
 * Defers a call to one of two DrawerMineFragment handlers, passing a fragment and two strings.
 * Argument order in the public constructors selects the handler.
 */
package com.briretec.llm.assistant.main.home

public class DrawerMineFragmentSyntheticRunnable private constructor(
  private val classId: Int,
  public val fragment: DrawerMineFragment,
  public val first: String,
  public val second: String,
) : Runnable {
  /**
   * Putting the fragment first selects id 0.
   */
  public constructor(fragment: DrawerMineFragment, first: String, second: String) : this(0, fragment, first, second)

  /**
   * Putting a string first selects id 1; the stored fields are the same either way.
   */
  public constructor(first: String, fragment: DrawerMineFragment, second: String) : this(1, fragment, first, second)

  override fun run() {
    when (classId) {
      0 -> DrawerMineFragment.`$r8$lambda$BvSwaoHRF9th6Ub_MRASg5sJ5M8`(fragment, first, second)
      else -> DrawerMineFragment.`$r8$lambda$gCaYHad1ngiXV2unSOrDiH_gu6Y`(fragment, first, second)
    }
  }
}
