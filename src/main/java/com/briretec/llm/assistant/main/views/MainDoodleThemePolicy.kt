package com.briretec.llm.assistant.main.views

import android.content.res.Configuration

/**
 * The home logo's remote doodle (GIF or Lottie) is made for the light theme: in night mode the
 * bundled logo shows instead.
 */
object MainDoodleThemePolicy {
    fun shouldSkipRemoteDoodle(uiMode: Int): Boolean =
        (uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
