package com.briretec.llm.assistant.main.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.briretec.inspect.theme.ThemeManager

/**
 * requireContext throws if the fragment is not attached.
 */
val Fragment.themedContext: Context
    get() = ThemeManager.wrapThemedContext(requireContext())

/** The same themed context, for the callers that ask for it as a function. */
@JvmName("themedContextOf")
fun Fragment.getThemedContext(): Context = themedContext
