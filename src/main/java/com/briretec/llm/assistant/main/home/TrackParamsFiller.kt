package com.briretec.llm.assistant.main.home

/**
 * 点击埋点回调：将 trackParams 填充到埋点 params 中。
 *
 * @param fragment 所属 MainFragment
 */
internal class TrackParamsFiller(private val fragment: MainFragment) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        // putAll overwrites any key already in params with the value from trackParams.
        params.putAll(fragment.trackParams)
    }
}
