/*
 * Fills the map handed over by trackClicked with the activity's track parameters; putAll
 * overwrites entries that share a key.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView3131(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        val trackParams = activity.getTrackParams()
        trackClicked.putAll(trackParams)
    }
}
