/*
 * Callback receiving a reply's citations, nested under two string keys, when non-empty.
 */
package com.briretec.llm.assistant.main.qa.stream;

import com.briretec.llm.assistant.main.network.model.ChatChunk;

import java.util.List;
import java.util.Map;

public interface OnChunkListener {
    void onChunkResult(Map<String, Map<String, List<ChatChunk>>> citations);
}
