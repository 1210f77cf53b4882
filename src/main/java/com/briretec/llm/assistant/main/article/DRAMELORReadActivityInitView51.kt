/*
 * Merges the activity's track parameters into the supplied map through putAll, where a key already
 * present gets the new value.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView51(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        val trackParams = activity.getTrackParams()
        trackClicked.putAll(trackParams)

    }
}
