/*
 * Turns the callback-based mtop request API into suspend functions for knowledge-base content:
 * listing, searching, moving, renaming, pinning, deleting, saving, emailing, retrying, listing
 * downloads, and checking or querying documents for download. Each method builds a request object.
 * It hands that object, the expected response class and a listener to the shared MtopBusiness
 * helper, then suspends in suspendCoroutine until a listener callback resumes it. Both callbacks
 * map the raw MtopResponse into an MtopResult with retCode, retMsg and a trace id read from the
 * x-eagleeye-id header through safeCall. Most methods return that MtopResult; downRetryContent and
 * downLoadingList return only its data, and checkDownload also turns thrown exceptions into a
 * failure result.
 */
package com.briretec.llm.assistant.main.knowledge

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.DocInfoQueryInData
import com.briretec.llm.assistant.main.network.model.DocInfoQueryOutData
import com.briretec.llm.assistant.main.network.model.DownloadCheckInData
import com.briretec.llm.assistant.main.network.model.DownloadCheckOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentDeleteInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentItem
import com.briretec.llm.assistant.main.network.model.KnowledgeContentListInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentListOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentMoveBatchInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentMoveInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentMoveOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentRenameInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentRenameOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentSaveInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentSetTopInData
import com.briretec.llm.assistant.main.network.model.KnowledgeContentSetTopOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeDownLoadingInData
import com.briretec.llm.assistant.main.network.model.KnowledgeDownLoadingOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderCreateOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeRetryInData
import com.briretec.llm.assistant.main.network.model.KnowledgeSearchInData
import com.briretec.llm.assistant.main.network.model.KnowledgeSearchOutData
import com.briretec.llm.assistant.main.network.model.SendPdfByEmailInData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Runs [block] on the receiver; any exception is logged and turned into null.
 */
private inline fun <T, R> T.safeCall(block: T.() -> R): R? {
    // The block is inline, so in this file it runs inside the mtop listener callbacks, where its
    // value is an argument to MtopResult.success or failure. Catching here keeps a failed header
    // lookup from escaping the callback before continuation.resume is reached, which would leave
    // the calling coroutine suspended.
    return try {
        block()
    } catch (e: Exception) {
        // Example: a response whose x-eagleeye-id header maps to an empty list makes get(0) throw.
        // The exception ends up here, is passed to loge with the text "safeCall", and the trace id
        // becomes null.
        loge("safeCall", e)
        null
    }
}

/**
 * Holds no per-request state. Every method builds its own input object and listener, and each
 * listener captures only its own continuation, so one call's response is never delivered to
 * another call. Every request passes the same requestType value, 10 * 1000, and uses
 * MethodEnum.GET.
 */
class KnowledgeFolderRepository : BaseRepository {
    /**
     * One request helper is created with the repository and shared by all its methods. Every
     * network call in this class goes through mtop.request on this instance.
     */
    private val mtop = MtopBusiness()

    /**
     * Fetches one page of knowledge content. With the defaults it asks for page 1, 10 items,
     * contentTab "ALL", and no time order, keyword or docId filter. Passing null for contentTab
     * explicitly replaces the "ALL" default with null. folderId may be null and is forwarded as
     * is.
     */
    suspend fun getKnowledgeContentList(
        folderId: String?,
        timeOrder: String? = null,
        contentTab: String? = "ALL",
        pageSize: Int = 10,
        pageNo: Int = 1,
        keyword: String? = null,
        docId: String? = null
    ): MtopResult<KnowledgeContentListOutData> {
        // Arguments are copied into the request object unchanged. No paging check happens here, so
        // pageNo 0 or a negative pageSize reaches the server exactly as given.
        val inData = KnowledgeContentListInData(
            folderId = folderId,
            timeOrder = timeOrder,
            contentTab = contentTab,
            pageSize = pageSize,
            pageNo = pageNo,
            keyword = keyword,
            docId = docId
        )
        // suspendCoroutine runs this block at once, then suspends until a listener calls resume.
        // Exactly one resume must happen: a second one throws IllegalStateException. If neither
        // callback fires, the coroutine stays suspended, because suspendCoroutine does not respond
        // to cancellation.
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeContentListOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    // Success path: obj is the parsed body. The safe cast as? means a null body,
                    // or a body of another class, still gives a success result whose data is null.
                    // Callers must therefore null-check data even when the call succeeded.
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        // The trace id is the first value of the x-eagleeye-id response header. It
                        // becomes null if baseOutData is null, if the headers or that key are
                        // missing, or if the list is empty (that last case through safeCall).
                        // retCode and retMsg are copied from the response unchanged.
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeContentListOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    // Error path: there is no parsed body, only the raw response, which may itself
                    // be null. In that case retCode, retMsg and traceId are all null in the
                    // failure result.
                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        // The failure is built with named arguments and no data. The positional
                        // success call above passes body, trace id, retCode and retMsg in that
                        // order, and that order has to be kept when copying this pattern.
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * 通过 docId 查询单条知识库信息
     */
    suspend fun getKnowledgeContentByDocId(folderId: String?, docId: String): MtopResult<KnowledgeContentListOutData> {
        // Reuses the list request with a docId filter and pageSize 1, so the answer is still a
        // list page. Apart from those, the defaults apply: page 1 of the "ALL" tab, with no
        // keyword or time order. The caller has to read the single item out of the returned list.
        return getKnowledgeContentList(folderId = folderId, docId = docId, pageSize = 1)
    }

    /**
     * 知识库内容移动
     */
    suspend fun moveKnowledgeContent(contentIds: List<String>, fromFolderId: String, toFolderIds: List<String>): MtopResult<KnowledgeContentMoveOutData> {
        // Maps fromFolderId to sourceFolderId and toFolderIds to targetFolderIds, so one move can
        // name several target folders. moveKnowledgeContents uses a different request class, field
        // names and response type.
        val inData = KnowledgeContentMoveInData(
            contentIds = contentIds,
            sourceFolderId = fromFolderId,
            targetFolderIds = toFolderIds
        )
        // Same suspend-and-resume bridge as the list call, but the response is parsed into
        // KnowledgeContentMoveOutData and cast back to that class in the success callback.
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeContentMoveOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeContentMoveOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * 知识库内容重命名
     */
    suspend fun renameKnowledgeContent(contentId: String, name: String): MtopResult<KnowledgeContentRenameOutData> {
        // Only the content id and the new name are sent; no folder id goes with them. Nothing
        // checks here whether the name is empty or unchanged before the request is issued.
        val inData = KnowledgeContentRenameInData(
            contentId = contentId,
            name = name
        )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeContentRenameOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeContentRenameOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * 置顶或取消置顶知识库内容
     */
    suspend fun setTopKnowledgeContent(contentId: String, folderId: String, isTop: Boolean): MtopResult<KnowledgeContentSetTopOutData> {
        // One request type serves both actions: isTop true asks to pin, false asks to unpin. The
        // folder id is sent alongside the content id.
        val inData = KnowledgeContentSetTopInData(
            contentId = contentId,
            folderId = folderId,
            isTop = isTop
        )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeContentSetTopOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeContentSetTopOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * Keyword search, paged like the list call (defaults: page 1, 10 items, tab "ALL"). Unlike
     * getKnowledgeContentList, the request carries no folder id, and the keyword is a non-null
     * String.
     */
    suspend fun searchKnowledgeContent(keyword: String, contentTab: String? = "ALL", pageNo: Int = 1, pageSize: Int = 10): MtopResult<KnowledgeSearchOutData> {
        val inData = KnowledgeSearchInData(
            keyword = keyword,
            contentTab = contentTab,
            pageNo = pageNo,
            pageSize = pageSize
        )
        // Parsed into KnowledgeSearchOutData, not the list output class, so search and folder-list
        // results have different types even though both are paged.
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeSearchOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeSearchOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * Items to delete can be named by numeric ids, by docIds, or both. All three arguments are
     * nullable and are forwarded as given, so a call with everything null still sends a request.
     * folderId is an Int here, while the other methods take folder ids as String.
     */
    suspend fun deleteKnowledgeContents(ids: List<Long>?, docIds: List<String>?, folderId: Int?): MtopResult<KnowledgeFolderCreateOutData> {
        val inData = KnowledgeContentDeleteInData(
            ids = ids,
            docIds = docIds,
            folderId = folderId
        )
        // The response is parsed into KnowledgeFolderCreateOutData, the same output class used by
        // moveKnowledgeContents and saveKnowledgeContent.
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeFolderCreateOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeFolderCreateOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * Batch move: ids may be null and are forwarded unchanged with the source folder and the list
     * of target folders. It differs from moveKnowledgeContent in its request class, its field
     * names (fromFolderId/toFolderIds here, sourceFolderId/targetFolderIds there) and its response
     * type.
     */
    suspend fun moveKnowledgeContents(ids: List<String>?, fromFolderId: String, toFolderIds: List<String>): MtopResult<KnowledgeFolderCreateOutData> {
        val inData = KnowledgeContentMoveBatchInData(
            ids = ids,
            fromFolderId = fromFolderId,
            toFolderIds = toFolderIds
        )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeFolderCreateOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeFolderCreateOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * 发邮箱
     */
    suspend fun sendEmail(docId: String, email: String): MtopResult<BooleanOutData> {
        // Sends the document id and the destination address together. The address is not checked
        // here, so a malformed one reaches the request as is. The success body is read as
        // BooleanOutData.
        val inData = SendPdfByEmailInData(
                docId = docId,
                email = email
            )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = BooleanOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? BooleanOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * 保存到知识库
     */
    suspend fun saveKnowledgeContent(docId: String, type: String, folderIds: List<String>): MtopResult<KnowledgeFolderCreateOutData> {
        // type is forwarded without checks. folderIds may name several folders, so one request can
        // carry more than one target. An empty list is still sent.
        val inData = KnowledgeContentSaveInData(
            docId = docId,
            type = type,
            folderIds = folderIds
        )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeFolderCreateOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeFolderCreateOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }

    /**
     * Unlike most methods here, only the data of the result is returned. The trailing .data drops
     * retCode, retMsg and the trace id after they are built, so callers see only the
     * KnowledgeContentItem, or null, and never the error details.
     */
    suspend fun downRetryContent(id : Long): KnowledgeContentItem? {
        // Only the item id is sent. The success body is parsed directly as a KnowledgeContentItem
        // rather than a wrapper type.
        val inData = KnowledgeRetryInData(id = id)
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeContentItem::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        // Still wrapped in MtopResult so the listener code matches the other
                        // methods. The wrapper is unwrapped by .data once the coroutine resumes.
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeContentItem,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }.data

    }

    /**
     * Takes no arguments, so the request object is built with its defaults. As in
     * downRetryContent, only the data of the result is returned, so error codes and the trace id
     * never reach the caller.
     */
    suspend fun downLoadingList(): KnowledgeDownLoadingOutData? {
        val inData = KnowledgeDownLoadingInData()
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = KnowledgeDownLoadingOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? KnowledgeDownLoadingOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(
                                    0
                                ) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }.data
    }

    /**
     * The only method with a try/catch around the request. Anything thrown while building or
     * issuing the request inside the suspendCoroutine block propagates out of it and is turned
     * into a failure with retCode "EXCEPTION" instead of reaching the caller.
     */
    suspend fun checkDownload(docId: String, docType: String): MtopResult<DownloadCheckOutData> {
        return try {
            // The type argument is written out because this result goes into an untyped local,
            // resp, rather than being returned directly, so there is no expected type to infer it
            // from.
            val resp = suspendCoroutine<MtopResult<DownloadCheckOutData>> { continuation ->
                val inData = DownloadCheckInData(docId = docId, docType = docType, downloadType = "ORIGINAL")
                // downloadType is fixed to "ORIGINAL" in the request object built just above.
                // Callers choose only docId and docType.
                mtop.request(
                    requestDo = inData,
                    clazz = DownloadCheckOutData::class.java,
                    requestType = 10 * 1000,
                    listener = object : IRemoteBusinessRequestListenerCompat {
                        override fun onSuccessCompat(
                            business: RemoteBusiness?,
                            `object`: Any?,
                            requestType: Int,
                            obj: Any?,
                            baseOutData: MtopResponse?
                        ) {
                            continuation.resume(
                                MtopResult.success(
                                    obj as? DownloadCheckOutData,
                                    baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                    baseOutData?.retCode,
                                    baseOutData?.retMsg
                                )
                            )
                        }

                        override fun onError(
                            business: RemoteBusiness?,
                            `object`: Any?,
                            requestType: Int,
                            baseOutData: MtopResponse?
                        ) {
                            baseOutData?.toString()
                            continuation.resume(
                                MtopResult.failure(
                                    retCode = baseOutData?.retCode,
                                    retMsg = baseOutData?.retMsg,
                                    traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) }
                                )
                            )
                        }
                    },
                    methodEnum = MethodEnum.GET
                )
            }
            // A success result is returned unchanged. A failure is rebuilt from its exception,
            // retCode and retMsg. The trace id read in onError is not passed into the rebuilt
            // result, so it does not reach the caller.
            if (resp.isSuccess) resp else MtopResult.failure(
                exception = resp.exception,
                retCode = resp.retCode,
                retMsg = resp.retMsg,
            )
        } catch (e: Exception) {
            // Example: if mtop.request throws an exception whose message is null, the caller gets
            // that exception, retCode "EXCEPTION", and the fixed Chinese fallback message as
            // retMsg.
            MtopResult.failure(
                exception = e,
                retCode = "EXCEPTION",
                retMsg = e.message ?: "网络请求异常"
            )
        }
    }

    /**
     * Queries document information with fromScene fixed to "DOWNLOAD_DOC_FILE". Unlike
     * checkDownload, it has no try/catch, so an exception thrown while issuing the request
     * propagates to the caller. A failure here keeps the trace id read in onError.
     */
    suspend fun queryDocInfo(docId: String, docType: String): MtopResult<DocInfoQueryOutData> {
        val inData = DocInfoQueryInData(
            docId = docId,
            docType = docType,
            fromScene = "DOWNLOAD_DOC_FILE"
        )
        return suspendCoroutine { continuation ->
            mtop.request(
                requestDo = inData,
                clazz = DocInfoQueryOutData::class.java,
                requestType = 10 * 1000,
                listener = object : IRemoteBusinessRequestListenerCompat {
                    override fun onSuccessCompat(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        obj: Any?,
                        baseOutData: MtopResponse?
                    ) {
                        continuation.resume(
                            MtopResult.success(
                                obj as? DocInfoQueryOutData,
                                baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) },
                                baseOutData?.retCode,
                                baseOutData?.retMsg
                            )
                        )
                    }

                    override fun onError(
                        business: RemoteBusiness?,
                        `object`: Any?,
                        requestType: Int,
                        baseOutData: MtopResponse?
                    ) {
                        baseOutData?.toString()
                        continuation.resume(
                            MtopResult.failure(
                                retCode = baseOutData?.retCode,
                                retMsg = baseOutData?.retMsg,
                                traceId = baseOutData?.safeCall { headerFields?.get("x-eagleeye-id")?.get(0) }
                            )
                        )
                    }
                },
                methodEnum = MethodEnum.GET
            )
        }
    }
    /**
     * Only delegates to BaseRepository.onDestroy; this class adds no cleanup of its own.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
