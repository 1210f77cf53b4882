/*
 * Mutable holder for a position, nullable docId, item type and optional ext map.
 */
package com.briretec.llm.assistant.main.search

class ItemViewTag(
    var position: Int,
    var docId: String?,
    var itemType: Int,
    var ext: MutableMap<String, String>? = null
)
