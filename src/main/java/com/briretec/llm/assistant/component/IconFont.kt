/*
 * Makes AHIconFont available in this package, with Kotlin default arguments supplying the standard
 * view constructors.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import android.util.AttributeSet
import com.briretec.client.view.AHIconFont

class IconFont @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AHIconFont(context, attrs, defStyleAttr)
