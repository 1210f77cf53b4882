/*
 * Fills a tracking parameter map with source, document type and document id, writing the id under
 * both "doc_id" and "docid".
 */
package com.briretec.llm.assistant.main.utils.download

class TrackSourceParams(
    val source: String,
    private val docId: String,
    val docType: String
) : Function1<MutableMap<String, String>, Unit> {

    override fun invoke(params: MutableMap<String, String>) {
        params["source"] = source
        params["doc_id"] = docId
        params["doc_type"] = docType
        params["docid"] = docId
    }

}
