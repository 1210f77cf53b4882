/*
 * Tracking callback that fills a click-event parameter map with the current page's tracking
 * parameters and then the like type.
 */
package com.briretec.llm.assistant.main.chat.utils

import android.content.Context
import com.briretec.llm.assistant.main.utils.getPageTrackParams

internal class LikeClkTrackLambda(
    private val context: Context,
    private val likeType: String
) :(trackClicked: MutableMap<String, String>) -> Unit{
    override fun invoke(trackClicked: MutableMap<String, String>) {
        trackClicked.putAll(context.getPageTrackParams())
        // Written after putAll, so it replaces any "type" key the page parameters supplied.
        trackClicked["type"] = likeType
    }

}
