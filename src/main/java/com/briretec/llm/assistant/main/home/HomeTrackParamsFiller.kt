package com.briretec.llm.assistant.main.home

/**
 * 点击埋点参数填充：将 trackParams 合并到埋点参数 Map 中，
 * 并追加 source=home 标记，用于区分首页来源。
 *
 * @param fragment 所属 MainFragment
 */
internal class HomeTrackParamsFiller(private val fragment: MainFragment) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(fragment.trackParams)
        // Written after putAll, so source is always "home" even if trackParams has its own source.
        params["source"] = "home"
    }
}
