/*
 * Fills an exposure tracking map by copying the fragment's trackParams, then setting traceid and
 * globalTraceId, which overwrite any same keys copied from trackParams.
 */
package com.briretec.llm.assistant.main.search.subpage

class SearchResultTypeExposureTrackParamsFiller(
    private val fragment: SearchResultTypeFragment,
) : Function1<MutableMap<String, String>, Unit> {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(fragment.trackParams)
        // A null suggest trace id is written as an empty string.
        params["traceid"] = fragment.viewModel.suggestTraceId.value ?: ""
        params["globalTraceId"] = fragment.viewModel.suggestGlobalTraceId
    }
}
