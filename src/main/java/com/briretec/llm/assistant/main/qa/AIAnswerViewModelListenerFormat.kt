/*
 * Formats the latest QA content through the repository and posts the result to formatContent;
 * postValue allows calling off the main thread.
 */
package com.briretec.llm.assistant.main.qa

internal suspend fun AIAnswerViewModel.formatListenerContent() {
    val liveData = formatContent
    val repository = repository
    val messageId = repository.messageId
    // Null when there is no last QA content; it is still passed to formatContent.
    val content = lastQaContent?.content
    val formatted = repository.formatContent(messageId, content)
    liveData.postValue(formatted)
}
