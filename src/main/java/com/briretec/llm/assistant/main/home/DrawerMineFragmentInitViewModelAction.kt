/*
 * When invoked, opens the router path carried by a user activity content item.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.model.UserActivityContentInfoItem
import com.briretec.llm.assistant.main.utils.open

internal class DrawerMineFragmentInitViewModelAction(
  private val item: UserActivityContentInfoItem,
) : Function0<Unit> {
  override fun invoke() {
    val router = item.ROUTER
    // A null or empty ROUTER does nothing, so items without a route ignore the action.
    if (!(router == null || router.length == 0)) open(router)
  }
}
