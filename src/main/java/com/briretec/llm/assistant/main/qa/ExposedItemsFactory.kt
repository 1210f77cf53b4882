/*
 * Creates a new, empty insertion-ordered set on each call, so duplicate entries are kept once.
 */
package com.briretec.llm.assistant.main.qa

import java.util.LinkedHashSet

/**
 * 曝光记录
 */
object ExposedItemsFactory : () -> MutableSet<String> {

    override fun invoke(): MutableSet<String> {
        return LinkedHashSet()
    }
}
