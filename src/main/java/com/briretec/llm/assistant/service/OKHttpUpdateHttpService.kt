package com.briretec.llm.assistant.service

import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack
import com.briretec.llm.assistant.main.utils.UpdateHelper
import com.briretec.llm.assistant.xupdate.XUpdate
import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService
import java.io.File
import okhttp3.Call
import okhttp3.Request

/**
 * The update library's network side: a version check goes to [UpdateHelper] (the publish service
 * decides; the update URL is not asked), a package download goes through OkHttp, tagged with its URL.
 */
class OKHttpUpdateHttpService : IUpdateHttpService {

    override fun asyncGet(url: String, params: MutableMap<String, Any?>, callBack: IUpdateHttpService.Callback) {
        UpdateHelper.checkUpdate(XUpdate.getContext(), params["isManual"] == true, callBack)
    }

    override fun asyncPost(url: String, params: MutableMap<String, Any?>, callBack: IUpdateHttpService.Callback) {
        asyncGet(url, params, callBack)
    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        OkHttpUtils.get().url(url).tag(url).build().execute(object : FileCallBack(path, fileName) {
            override fun onBefore(request: Request, id: Int) = callback.onStart()

            override fun inProgress(progress: Float, total: Long, id: Int) = callback.onProgress(progress, total)

            override fun onResponse(response: File, id: Int) = callback.onSuccess(response)

            override fun onError(call: Call, e: Exception, id: Int) = callback.onError(e)
        })
    }

    override fun cancelDownload(url: String) {
        OkHttpUtils.getInstance().cancelTag(url)
    }
}
