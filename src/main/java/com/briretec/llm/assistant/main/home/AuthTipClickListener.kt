package com.briretec.llm.assistant.main.home

import android.view.View
import com.briretec.llm.assistant.main.network.model.UserActivityContentInfoItem
import com.briretec.llm.assistant.main.utils.open

/**
 * The drawer's activity tip: a click follows the tip's ROUTER; a tip without one does nothing.
 */
internal class AuthTipClickListener(private val item: UserActivityContentInfoItem) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!item.ROUTER.isNullOrEmpty()) {
            open(item.ROUTER)
        }
    }
}

/**
 * The drawer's "certification failed" tip: a click opens the settle-in page to amend it.
 */
internal object AuthFailTipClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        open("/main/settleIn")
    }
}
