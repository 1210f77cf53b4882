/*
 * Interface for a span that keeps its original pixel text size and rescales by a level and step.
 */
package com.briretec.llm.assistant.component

interface ScalableSpan {
    val originalTextSizePx: Float
    fun applyScale(level: Int, stepPx: Int)
}
