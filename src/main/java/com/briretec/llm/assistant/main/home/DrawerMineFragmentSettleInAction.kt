/*
 * Opens the settle-in route when invoked; it takes no arguments and holds no state.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.utils.open

internal object DrawerMineFragmentSettleInAction : Function0<Unit> {
  override fun invoke() {
    open("/main/settleIn")
  }
}
