/*
 * Wraps the callback-based MtopBusiness request API in suspend functions that create, delete,
 * rename and page through knowledge folders and that fetch a document's convenient folder list.
 * Each of the six request methods follows the same path: it builds an input data object, passes it
 * with the expected output class to the shared mtop instance, and suspends until one of the
 * listener's two callbacks resumes the coroutine. Both callbacks read a trace id from the response
 * headers and pack it with the return code and message into an MtopResult. Whatever reaches
 * onError therefore comes back as a failure result, not as a thrown exception. Only
 * getConvenientFolderList unwraps that result and returns just its data.
 */
package com.briretec.llm.assistant.main.knowledge

import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.KnowledgeBaseInfoOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderConvenientListInData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderConvenientListOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderCreateInData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderCreateOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderDeleteInData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderListInData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderListOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderUpdateInData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Each call creates its own listener object and continuation, so results of overlapping calls are
 * kept apart by this class. The only shared state is the mtop client.
 */
class KnowledgeBaseRepository : BaseRepository {

    /**
     * A single MtopBusiness instance, created with the repository and used by every request below.
     */
    private val mtop = MtopBusiness()

    /**
     * 创建空知识库
     * @param folderName 知识库名称
     * @param source 来源
     */
    suspend fun createKnowledgeFolder(folderName: String, source: String): MtopResult<KnowledgeBaseInfoOutData> {
        // suspendCoroutine is not cancellable: the caller stays suspended until a listener
        // callback runs, and it never resumes if neither fires. A second resume on the same
        // continuation throws IllegalStateException, so only one of the two callbacks may run, and
        // only once, per request.
        return suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderCreateInData(folderName, source),
                KnowledgeBaseInfoOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Failure path: the result carries null data plus whatever return code and
                    // message the response holds. If apiResult itself is null, the code, message
                    // and trace id are all null.
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // trace id is read from the response header
                        val traceId = try {
                            // get(0) throws IndexOutOfBoundsException when the header maps to an
                            // empty list, which is why the lookup sits in try. A missing header or
                            // a null response simply yields null through the safe calls.
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            // The exception is logged with the label safeCall and the trace id
                            // falls back to null, so a bad header never turns into a failed or
                            // crashed request.
                            loge("safeCall", e)
                            null
                        }
                        // failure takes data, code, message and then trace id, while success below
                        // takes the trace id before the code and message. Keep each argument in
                        // its own position when editing either call.
                        val result = MtopResult.failure<KnowledgeBaseInfoOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        // The error is delivered through Result.success as well, so the suspend
                        // call returns normally. Callers must inspect the MtopResult rather than
                        // catch an exception.
                        continuation.resumeWith(Result.success(result))
                    }

                    // Success path, reached when the request layer hands back parsed data together
                    // with the raw response.
                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            // The same header lookup as on the error path, applied to the success
                            // response.
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // as? yields null instead of throwing when data is absent or is not a
                        // KnowledgeBaseInfoOutData. A success result can therefore still hold null
                        // data, and callers must null-check it.
                        val result = MtopResult.success(
                            data as? KnowledgeBaseInfoOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        // This resume becomes the return value of createKnowledgeFolder in the
                        // suspended caller.
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * 删除知识库
     * @param folderId 知识库id
     */
    suspend fun deleteKnowledgeFolder(folderId: String): MtopResult<KnowledgeFolderCreateOutData> {
        // The request flow matches createKnowledgeFolder, with a KnowledgeFolderDeleteInData. The
        // response is parsed as KnowledgeFolderCreateOutData, and the result's generic type must
        // name the same class for the as? cast below to keep the data.
        return suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderDeleteInData(folderId),
                KnowledgeFolderCreateOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // A failed delete returns null data; retCode and retMsg are the only
                        // indication of what went wrong.
                        val result = MtopResult.failure<KnowledgeFolderCreateOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        continuation.resumeWith(Result.success(result))
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // Data of any other runtime type than KnowledgeFolderCreateOutData is
                        // dropped to null here, while the result still counts as success.
                        val result = MtopResult.success(
                            data as? KnowledgeFolderCreateOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * 修改知识库
     * @param folderId 知识库id
     * @param newFolderName 新的知识库名称
     */
    suspend fun updateKnowledgeFolder(
        folderId: String,
        newFolderName: String
    ): MtopResult<KnowledgeFolderCreateOutData> {
        // Sends the folder id and the new name together in one KnowledgeFolderUpdateInData.
        // Nothing here checks either string, so an empty or blank name goes to the server
        // unchanged.
        return suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderUpdateInData(folderId, newFolderName),
                KnowledgeFolderCreateOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        val result = MtopResult.failure<KnowledgeFolderCreateOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        // As in the other methods, the update failure is a normal return value
                        // carrying null data.
                        continuation.resumeWith(Result.success(result))
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // The success result keeps the server's retCode and retMsg alongside the
                        // cast data, so callers can read them even when the call succeeded.
                        val result = MtopResult.success(
                            data as? KnowledgeFolderCreateOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * 查询文档对应的知识库便捷列表，只返回数据部分
     * @param docId 文档id
     */
    suspend fun getConvenientFolderList(docId: String): KnowledgeFolderConvenientListOutData? {
        // The full MtopResult is built exactly as in the other methods and is then reduced to its
        // data below.
        val mtopResult: MtopResult<KnowledgeFolderConvenientListOutData> = suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderConvenientListInData(docId),
                KnowledgeFolderConvenientListOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        val result = MtopResult.failure<KnowledgeFolderConvenientListOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        // The failure result carries null data, and that null is what this method
                        // finally returns.
                        continuation.resumeWith(Result.success(result))
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        val result = MtopResult.success(
                            data as? KnowledgeFolderConvenientListOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
        // Returns null both on failure and when a successful response had no data of the expected
        // type. Callers of this variant therefore can't tell the two cases apart or see the code
        // and trace id; getConvenientFolderList2 returns the whole result for that.
        return mtopResult.data
    }

    /**
     * 查询文档对应的知识库便捷列表
     * @param docId 文档id
     */
    suspend fun getConvenientFolderList2(docId: String): MtopResult<KnowledgeFolderConvenientListOutData> {
        // Sends the identical request to getConvenientFolderList but returns the MtopResult whole,
        // keeping retCode, retMsg and traceId for the caller.
        return suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderConvenientListInData(docId),
                KnowledgeFolderConvenientListOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        val result = MtopResult.failure<KnowledgeFolderConvenientListOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        continuation.resumeWith(Result.success(result))
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // Data that is missing or of another type becomes null here, yet the
                        // result is still built with success.
                        val result = MtopResult.success(
                            data as? KnowledgeFolderConvenientListOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * 分页查询知识库列表
     */
    suspend fun getKnowledgeFolderList(pageNo: Int = 1, pageSize: Int = 100): MtopResult<KnowledgeFolderListOutData> {
        // The defaults request page 1 with a page size of 100. Both values are passed through
        // unchecked, so zero or negative numbers reach the server as given.
        return suspendCoroutine { continuation ->
            mtop.request(
                KnowledgeFolderListInData(pageNo, pageSize),
                KnowledgeFolderListOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val traceId = try {
                            apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // The page arguments are not echoed back, so a caller that needs them
                        // after a failure must keep its own copy.
                        val result = MtopResult.failure<KnowledgeFolderListOutData>(
                            null,
                            apiResult?.retCode,
                            apiResult?.retMsg,
                            traceId
                        )
                        continuation.resumeWith(Result.success(result))
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val traceId = try {
                            response?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        val result = MtopResult.success(
                            data as? KnowledgeFolderListOutData,
                            traceId,
                            response?.retCode,
                            response?.retMsg
                        )
                        // One page is returned per call; fetching more pages means calling again
                        // with a higher pageNo.
                        continuation.resumeWith(Result.success(result))
                    }
                })
        }
    }

    /**
     * Only defers to BaseRepository. Requests still waiting on their listener are neither
     * cancelled nor resumed here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
