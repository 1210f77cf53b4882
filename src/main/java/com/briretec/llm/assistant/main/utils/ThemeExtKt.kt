package com.briretec.llm.assistant.main.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.briretec.inspect.theme.ThemeManager

/**
 * requireContext throws if the fragment is not attached.
 */
val Fragment.themedContext: Context
    get() = ThemeManager.wrapThemedContext(requireContext())
