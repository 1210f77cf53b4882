/*
 * Puts the activity's track parameters into the passed click-tracking map, and any key the map
 * already holds is overwritten by putAll.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView7OnClickReference1(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        val trackParams = activity.getTrackParams()
        trackClicked.putAll(trackParams)
    }
}
