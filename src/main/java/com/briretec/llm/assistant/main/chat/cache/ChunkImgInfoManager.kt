package com.briretec.llm.assistant.main.chat.cache

import com.briretec.llm.assistant.main.network.model.ChunkInfoData

/**
 * Cache of [ChunkInfoData] entries, keyed by their chunk id.
 */
object ChunkImgInfoManager {

    private val map = LinkedHashMap<String, ChunkInfoData>()

    fun put(chunk: ChunkInfoData) {
        // Chunks with a null id are dropped, since they could never be resolved.
        val key = chunk.id ?: return
        if (!map.containsKey(key)) {
            map[key] = chunk
        }
        // Do not overwrite a duplicate id: first write wins
    }

    fun putAll(chunks: List<ChunkInfoData>?) {
        chunks?.forEach { put(it) }
    }

    fun resolve(key: String): ChunkInfoData? = map[key]

    /**
     * Entries stay until this is called; nothing else evicts them.
     */
    fun clear() {
        map.clear()
    }
}
