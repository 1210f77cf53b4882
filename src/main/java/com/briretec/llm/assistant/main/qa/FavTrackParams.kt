/*
 * Fills tracking parameters from the activity's trackParams, then sets fav_type to "fav",
 * overriding any copied value.
 */
package com.briretec.llm.assistant.main.qa

/**
 * 收藏埋点参数
 */
class FavTrackParams(private val activity: AIAnswerActivity) :(MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(activity.trackParams)
        params["fav_type"] = "fav"
    }
}
