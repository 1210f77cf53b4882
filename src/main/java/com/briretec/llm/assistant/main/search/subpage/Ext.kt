package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.search.SearchResultActivity
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseFragment

@Suppress("UNCHECKED_CAST")
fun BaseFragment<*, *>.getSearchResultFragmentTrackParams(): MutableMap<String, String> {
    // Falls back to an empty map when the host is not a SearchResultActivity or has no params
    val ret = try {
        (requireContext() as SearchResultActivity).trackParams as MutableMap<String, String>
    } catch (e: Exception) {
        // A detached fragment or a host that is not a SearchResultActivity is logged here; callers
        // never see the exception.
        loge("safeCall", e)
        null
    } ?: LinkedHashMap()
    return ret
}
