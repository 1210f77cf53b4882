package com.briretec.llm.assistant.main.chat.cache

import com.briretec.llm.assistant.main.network.model.ChunkInfoData

/**
 * Global slot holding a `{ chunkId -> ChunkInfoData? }` resolver used while
 * parsing image nodes.
 */
object ImgNodeParseContext {

    /**
     * Null when unset; parsers must cope with no resolver being present.
     */
    var resolver: ((String) -> ChunkInfoData?)? = null
}
