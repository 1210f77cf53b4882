package com.briretec.llm.assistant.main.knowledge

/**
 * Sealed class of states for a knowledge file upload.
 */
sealed class KnowledgeUploadState {

    /**
     * The only state that carries no file name.
     */
    object WaitingUpload : KnowledgeUploadState() // waiting for upload...

    data class Uploading(val fileName: String) : KnowledgeUploadState() //uploading file...

    /**
     * Carries the error text together with the name of the file that failed.
     */
    data class UploadFailed(val fileName: String, val error: String) : KnowledgeUploadState() //upload failed with an error

    data class UploadSuccess(val fileName: String) : KnowledgeUploadState() //file upload complete
}
