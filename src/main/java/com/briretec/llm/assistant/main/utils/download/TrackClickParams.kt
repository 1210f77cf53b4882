/*
 * Puts source, document id and type into the given map, overwriting existing keys; the id goes
 * under both doc_id and docid.
 */
package com.briretec.llm.assistant.main.utils.download

class TrackClickParams(
    private val source: String,
    private val docId: String,
    private val docType: String
) : (MutableMap<String, String>) -> Unit {
    override fun invoke(params: MutableMap<String, String>) {
        params["source"] = source
        params["doc_id"] = docId
        params["doc_type"] = docType
        params["docid"] = docId
    }
}
