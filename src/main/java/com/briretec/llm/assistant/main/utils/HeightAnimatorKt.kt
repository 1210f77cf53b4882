@file:JvmName("HeightAnimatorKt")

package com.briretec.llm.assistant.main.utils

import android.view.View

/** 为任意 View 创建高度动画器，动画作用于该 View。 */
fun View.createHeightAnimator(): HeightAnimator = HeightAnimator(this)
