/*
 * Adds all of the activity's track parameters to the given mutable map, so existing keys take the
 * activity's values.
 */
package com.briretec.llm.assistant.main.article

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

internal class DRAMELORReadActivityInitView411(
    private val activity: DRAMELORReadActivity
) : Lambda<Unit>(1), Function1<MutableMap<String, String>, Unit> {
    override fun invoke(trackClicked: MutableMap<String, String>) {
        val trackParams = activity.getTrackParams()
        trackClicked.putAll(trackParams)

    }
}
