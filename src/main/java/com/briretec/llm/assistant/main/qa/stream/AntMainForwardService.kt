/*
 * Converts an OkHttp request and optional response into an AntMainForwardData record and hands it
 * to the Mtop filter manager as a mock success response. Both public methods first check
 * isAntMainValid, so nothing is built or sent unless the installed filter manager has one specific
 * class. forwardSSE2AntMain builds the record and calls send2AntMain, which wraps it in an
 * MtopContext. Exceptions in either method are caught and printed, so forwarding does not
 * propagate errors to the caller.
 */
package com.briretec.llm.assistant.main.qa.stream

import com.alibaba.fastjson.JSON
import mtopsdk.framework.domain.MtopContext
import mtopsdk.mtop.domain.MtopRequest
import mtopsdk.mtop.domain.MtopResponse
import mtopsdk.mtop.intf.Mtop
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

object AntMainForwardService {

    private const val BASE_JSON =
        "{\"api\": \"\",\"data\":{},\"ret\":[\"SUCCESS::调用成功\"],\"v\": \"1.0\"}"

    /**
     * Evaluated once, on first use, by comparing the filter manager's class name with a fixed
     * name; the result is cached, so later changes to the filter manager are not seen.
     */
    private val isAntMainValid by lazy {
        Mtop.getInstance(null)?.mtopConfig?.filterManager?.javaClass?.name ==
             "com.alipay.android.phone.devtool.mock.rpc.mtop.MtopHook\$AmFilterManager"
    }

    private fun requestBodyToString(requestBody: RequestBody?): String {
        return if (requestBody != null) {
            val buffer = Buffer()
            // Writing the body into an okio Buffer and reading it back as UTF-8 gives its text.
            requestBody.writeTo(buffer)
            buffer.readUtf8()
        } else {
            ""
        }
    }

    fun forwardSSE2AntMain(request: Request, response: Response? = null, responseData: String? = null) {
        if (!isAntMainValid) {
            return
        }
        try {
            // The host becomes the url and the encoded path becomes the api name, and send2AntMain
            // later joins them, so host h and path /p give h/p.
            val forwardDataBuilder = AntMainForwardData.Builder()
                .url(request.url.host)
                .requestParam(requestBodyToString(request.body))
                .apiName(request.url.encodedPath)
                .requestHeaders(request.headers.toMap())

            // Without a response, the headers and content stay empty even if responseData is
            // given.
            if (response != null) { // 补全返回数据
                forwardDataBuilder
                    .responseHeaders(response.headers.toMultimap())
                    .content(responseData ?: "")
            }

            // 转发请求
            send2AntMain(forwardDataBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun send2AntMain(data: AntMainForwardData) {
        if (!isAntMainValid) {
            return
        }
        try {
            val mtopContext = MtopContext()
            // 构建Mtop请求
            mtopContext.mtopRequest = MtopRequest().apply {
                setApiName(data.apiName)
                setVersion("1.0")
                setData(data.requestParam)
            }

            // 构建SDK网络请求
            mtopContext.networkRequest = mtopsdk.network.domain.Request.Builder()
                .url(data.url + data.apiName)
                .headers(data.requestHeaders)
                .build()

            // 构建Mtop响应结果
            mtopContext.mtopResponse = MtopResponse("SUCCESS", "AntMainMock")
            mtopContext.mtopResponse.responseCode = 200

            // 构造返回数据
            mtopContext.networkResponse = mtopsdk.network.domain.Response.Builder()
                .request(mtopContext.networkRequest)
                .headers(data.responseHeaders)
                .build()
            // The template is parsed fresh on each call, and its data and api fields are replaced
            // with the content string and api name while the template's ret and v values are kept.
            val jsonData = JSON.parseObject(BASE_JSON)
            jsonData["data"] = data.content
            jsonData["api"] = data.apiName

            mtopContext.mtopResponse.bytedata = jsonData.toJSONString().toByteArray(Charsets.UTF_8)
            // The filled context goes to the filter manager's callback under a fixed key; if Mtop
            // has no instance or filter manager, the call is skipped.
            Mtop.getInstance(null)?.mtopConfig?.filterManager?.callback(
                "mock_AntMain_api",
                mtopContext
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
