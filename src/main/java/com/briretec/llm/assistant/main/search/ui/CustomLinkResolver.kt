package com.briretec.llm.assistant.main.search.ui

import android.view.View
import com.briretec.router.core.AHRouter
import io.noties.markwon.LinkResolver

/**
 * Opens a link tapped in rendered markdown through the app router, which handles web, native and
 * third-party schemes.
 */
class CustomLinkResolver : LinkResolver {
    override fun resolve(view: View, link: String) {
        AHRouter.open(view.context, link)
    }
}
