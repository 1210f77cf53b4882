/*
 * Runs the demo card request and holds its results for the activity. requestDxData launches a
 * coroutine, builds the request, and suspends until DxDemoRequestListener resumes it. It then
 * publishes the first dataList entry as a JSON string in dataJson and stores result.global.config
 * in config. dataJson starts as "", so observers first see an empty value.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.DianApiInData
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum

class DxDemoViewModel: SimpleViewModel() {

    val mtop: MtopBusiness = MtopBusiness()

    val dataJson: MutableLiveData<String> = MutableLiveData("")

    var config: JSONObject? = null

    fun requestDxData() {
        launch {
            // extensions ends up as {"deviceType":"APP"}, serialized to a string and sent as a
            // single data parameter.
            val extensions = JSON.parseObject("{}")
            extensions.apply {
                put("deviceType", "APP")
            }
            val extensionsObject = extensions.toJSONString()
            val params = DianApiInData().apply {
                API_NAME = "mtop.briretec.mobile.app.card.getDataSourceData"
                VERSION_2 = "1.0"
                addDataParam("sceneType", "ahaic_dx_dialog_demo")
                addDataParam("appVersion", GlobalConfig.getVersion())
                addDataParam("osVersion", "16")
                addDataParam("extensions", extensionsObject)
            }
            // The listener resumes exactly once on either path, so the coroutine continues after
            // the callback with an MtopResult.
            val responseJson = suspendCoroutine<MtopResult<String?>> { continuation ->
                mtop.request(
                    params,
                    String::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    DxDemoRequestListener(continuation)
                )
            }
            if (responseJson.isSuccess) {
                // The response string is parsed again for each field. A missing result, a missing
                // dataList or an empty list leaves dataJson null, which hides the card.
                dataJson.value = JSON.parseObject(responseJson.getOrNull())?.getJSONObject("result")
                    ?.getJSONArray("dataList")
                    ?.firstOrNull()?.toJsonString()
                config = JSON.parseObject(responseJson.getOrNull())
                    ?.getJSONObject("result")
                    ?.getJSONObject("global")
                    ?.getJSONObject("config")
            } else {
                // On failure only dataJson is cleared. config keeps any value from an earlier
                // successful request.
                dataJson.value = null
            }
        }
    }
}
