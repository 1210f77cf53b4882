package com.briretec.llm.assistant.main.chat.view

import android.app.Activity
import android.content.Context
import android.view.View

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.component.ImageBrowserActivity
import com.briretec.llm.assistant.main.network.model.ChatImageInfo

internal class ChatImageClickHandler(
    private val context: Context,
) : (Int, List<ChatImageInfo>, View) -> Unit {
    override fun invoke(index: Int, urls: List<ChatImageInfo>, clickedView: View) {
        // Entries with a null or empty fileUrl are dropped, and the !! relies on that filter.
        // index refers to the unfiltered urls list and is mapped onto picList.
        val picList = urls.filter { !it.fileUrl.isNullOrEmpty() }.map { it.fileUrl!! }
        val picIndex = urls.take(index).count { !it.fileUrl.isNullOrEmpty() }
        // Falls back to the top activity of PageStack when context is not an Activity.
        val activity = context as? Activity ?: PageStack.getInstance().topActivity
        ImageBrowserActivity.start(activity, picList.toTypedArray(), picIndex, clickedView)
    }
}
