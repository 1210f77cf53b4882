/*
 * Copies the fragment's trackParams into the caller's map, then forces source to home, overriding
 * any copied value.
 */
package com.briretec.llm.assistant.component

internal class TrackClickParamsAction(private val fragment: InputFloatDialogFragment) :
    (params: MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params.putAll(fragment.trackParams)
        params["source"] = "home"
    }
}
