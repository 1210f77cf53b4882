/*
 * Calls SearchDrugsAndDiseasesRepository with request objects built by inData, which sets the API
 * name from a suffix and the first and second node from the varargs. getDrugAndDiseases2 answers
 * the root level, and getDrugAndDiseases answers the entries under a node. A missing API gives a
 * failed result carrying the server's code from the first, and null from the second.
 */
package com.briretec.llm.assistant.main.search

import android.os.Looper
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drug and disease catalogues as their pages ask for them: root level, then the entries under a node. */
@RunWith(RobolectricTestRunner::class)
class SearchCatalogueRepositoryTest {
    private val repository = SearchDrugsAndDiseasesRepository()

    private fun <T> await(block: suspend () -> T): T {
        // UNDISPATCHED on Unconfined starts the block on this thread up to its first suspension.
        // The loop then idles the main looper, in case the answer is delivered there, until the
        // call completes or ten seconds pass.
        val call = GlobalScope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { block() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!call.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no answer from the gateway", call.isCompleted)
        // The call is already complete at this point, so runBlocking only unwraps its value or
        // rethrows its failure.
        return runBlocking { call.await() }
    }

    private fun inData(type: String, api: String, vararg nodes: String) = SearchDrugAndDiseasesInData(type).apply {
        API_NAME = "mtop.briretec.doctor.llm.search.knowledge.$api"
        // getOrNull leaves a node null when fewer nodes are given, as in the root requests, which
        // pass none.
        firstNode = nodes.getOrNull(0)
        secondNode = nodes.getOrNull(1)
    }

    @Test
    fun drugCatalogueListsClassesThenTheDrugsOfAClass() {
        val root = await { repository.getDrugAndDiseases2(inData("drug", "root")) }
        assertTrue(root.isApiSuccess())
        val western = root.data!!.rootNodes!!.single()
        assertEquals("西药", western.nodeName)
        assertTrue(western.children!!.any { it.nodeName == "钙通道阻滞剂" })

        val leaf = await { repository.getDrugAndDiseases(inData("drug", "leaf", "西药", "钙通道阻滞剂")) }
        assertEquals(listOf("氨氯地平片"), leaf!!.leafNode!!.map { it.nodeName })
    }

    @Test
    fun diseaseCatalogueListsDepartmentsThenTheirDiseases() {
        val root = await { repository.getDrugAndDiseases2(inData("disease", "root")) }
        val diseases = root.data!!.rootNodes!!.single()
        assertEquals("疾病", diseases.nodeName)
        assertTrue(diseases.children!!.any { it.nodeName == "内分泌科" })

        val leaf = await { repository.getDrugAndDiseases(inData("disease", "leaf", "疾病", "心血管内科")) }
        assertEquals(listOf("原发性高血压"), leaf!!.leafNode!!.map { it.nodeName })
        assertEquals("Y", leaf.leafNode!!.single().firstEnWord)
    }

    @Test
    fun aFailedRequestGivesTheServerCodeOrNoData() {
        val failed = await { repository.getDrugAndDiseases2(inData("drug", "missing")) }
        assertFalse(failed.isApiSuccess())
        assertEquals("FAIL_SYS_API_NOT_FOUND", failed.retCode)
        // The same missing API yields null from the node call rather than a result with a code.
        assertNull(await { repository.getDrugAndDiseases(inData("drug", "missing")) })
    }
}
