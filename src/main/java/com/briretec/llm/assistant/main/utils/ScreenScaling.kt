@file:JvmName("ScreenScalingKt")

package com.briretec.llm.assistant.main.utils

import android.view.View
import com.taobao.selvodor.GlobalConfig

/** Design sizes are for a 375 x 812 dp screen; these scale a design dp value to this screen, in px. */
private const val DESIGN_WIDTH_DP = 375f
private const val DESIGN_HEIGHT_DP = 812f

private val metrics get() = GlobalConfig.getApplication().resources.displayMetrics

fun heightScaling(designDp: Int): Int = (designDp * metrics.heightPixels / DESIGN_HEIGHT_DP).toInt()

fun widthScaling(designDp: Int): Int = (designDp * metrics.widthPixels / DESIGN_WIDTH_DP).toInt()

/** The home logo container gets its design height (428) scaled to this screen, plus [extra] px. */
fun resetLogoLocation(logoContainer: View, extra: Int) {
    logoContainer.layoutParams = logoContainer.layoutParams.apply { height = heightScaling(428) + extra }
}
