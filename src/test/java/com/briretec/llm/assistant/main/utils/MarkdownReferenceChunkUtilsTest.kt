package com.briretec.llm.assistant.main.utils

import com.briretec.llm.assistant.main.network.model.ChatChunk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MarkdownReferenceChunkUtilsTest {
    private fun chunk(id: String) = ChatChunk(null, "text $id", null, id, null, null, null, null)

    @Test
    fun referencesAreNumberedAcrossTheTextAndRestored() {
        val answer = "Aspirin lowers fever.[1,2] It thins blood[3]。"
        val numbered = MarkdownReferenceChunkUtils.transformContent(answer)
        assertEquals("Aspirin lowers fever.[1:0,2:1] It thins blood[3:2]。", numbered)
        assertEquals(answer, MarkdownReferenceChunkUtils.restoreContent(numbered))
        assertEquals("Aspirin lowers fever. It thins blood。", MarkdownReferenceChunkUtils.removeReferences(numbered))
        assertEquals("答。[1]内容", MarkdownReferenceChunkUtils.swapReferenceAndPunctuation("答[1]。内容"))
    }

    @Test
    fun findChunkMatchesTheSentenceBeforeTheCitedReference() {
        val answer = "Aspirin lowers fever.[1,2] It thins blood[3]"
        val chunks = linkedMapOf("It thins blood" to listOf(chunk("c3")), "Aspirin lowers fever." to listOf(chunk("c1")))
        // index 2 is the third reference overall: [3] in the second bracket
        assertEquals("c3", MarkdownReferenceChunkUtils.findChunk(answer, "3", 2, chunks)?.chunkId)
        // the trailing full stop of the key is ignored when the text before the bracket lacks it
        val found = MarkdownReferenceChunkUtils.findChunk(answer, "1", 0, mapOf("Aspirin lowers fever" to listOf(chunk("c1"))))
        assertEquals("c1", found?.chunkId)
        assertEquals("Aspirin lowers fever", found?.key)
        // a sort that is not in the bracket at that index finds nothing
        assertNull(MarkdownReferenceChunkUtils.findChunk(answer, "3", 0, chunks))
    }
}
