/*
 * Holds process-wide state for the chat being composed: ChatOssInfo entries, the typed text in
 * userChat, and the chosen module fields. Entries are found either by ossKey or by imgLocalPath.
 * The update methods replace the matching entry with whatever the caller's lambda returns.
 */
package com.briretec.llm.assistant.main.utils

object ChatInfoCache {
    private val chatOssInfoList: ArrayList<ChatOssInfo> by lazy { arrayListOf() }

    var userChat: String = ""

    /** The chat module a home entry chose (ChatModuleArguments) and its JSON data. */
    var moduleCode: String = ""
    var moduleData: String = ""

    fun addChatOss(ossInfo: ChatOssInfo) {
        // Duplicate checks use ossKey when it is non-blank, otherwise imgLocalPath; an entry with
        // both blank is always appended, even if an identical entry already exists.
        val exists = when {
            ossInfo.ossKey.isNotBlank() -> chatOssInfoList.any { it.ossKey == ossInfo.ossKey }
            ossInfo.imgLocalPath.isNotBlank() -> chatOssInfoList.any { it.imgLocalPath == ossInfo.imgLocalPath }
            else -> false
        }
        if (!exists) {
            chatOssInfoList.add(ossInfo)
        }
    }

    fun updateChatOss(ossKey: String, update: (ChatOssInfo) -> ChatOssInfo) {
        // Only the first entry with this key is replaced; when nothing matches, the lambda is
        // never called.
        val index = chatOssInfoList.indexOfFirst { it.ossKey == ossKey }
        if (index >= 0) {
            chatOssInfoList[index] = update(chatOssInfoList[index])
        }
    }

    fun updateChatOssByPath(imgLocalPath: String, update: (ChatOssInfo) -> ChatOssInfo) {
        val index = chatOssInfoList.indexOfFirst { it.imgLocalPath == imgLocalPath }
        if (index >= 0) {
            chatOssInfoList[index] = update(chatOssInfoList[index])
        }
    }

    fun getAt(index: Int): ChatOssInfo? {
        return if (index in chatOssInfoList.indices) chatOssInfoList[index] else null
    }

    fun removeByPath(imgLocalPath: String) {
        chatOssInfoList.removeAll { it.imgLocalPath == imgLocalPath }
    }

    fun removeAt(index: Int) {
        if (index in chatOssInfoList.indices) {
            chatOssInfoList.removeAt(index)
        }
    }

    fun remove(ossKey: String) {
        chatOssInfoList.removeAll { it.ossKey == ossKey }
    }

    fun getAll(): List<ChatOssInfo> {
        // Returns a copy, so later adds or removals do not change a list that was already handed
        // out.
        return chatOssInfoList.toList()
    }

    fun clearAll() {
        // moduleCode and moduleData are not reset here.
        chatOssInfoList.clear()
        userChat = ""
    }

    fun getSuccessAll(): List<ChatOssInfo> {
        return chatOssInfoList.filter {
            it.taskStatus == "SUCCESS"
        }
    }

    fun size(): Int {
        return chatOssInfoList.size
    }

    fun hasContent(): Boolean {
        return userChat.isNotBlank() || size() > 0
    }
}
