package com.briretec.llm.assistant.view

import android.content.Context
import android.util.AttributeSet

/**
 * The app's on/off switch (the AI summary switch), under the name its views use: the reader SDK's
 * switch, a checkable switch that reports each change to its listener.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : com.dramelor.sdk.view.SwitchButton.SwitchButton(context, attrs)
