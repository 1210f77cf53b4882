package com.briretec.llm.assistant.main.utils.download

import android.content.ContentValues
import android.provider.MediaStore
import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.GlobalConfig
import okhttp3.Call
import java.io.File

/** Saves a picture from the network into the phone's gallery, then says so in a toast. */
object DownLoadHelper {
    private var successToast = "已保存到相册"

    fun setToast(message: String): DownLoadHelper = apply { successToast = message }

    fun downLoadImgToGallery(url: String?) {
        if (url.isNullOrBlank()) {
            toast("保存失败")
            return
        }
        val app = GlobalConfig.getApplication()
        val name = "img_${System.currentTimeMillis()}.png"
        OkHttpUtils.get().url(url).tag(url).build().execute(object : FileCallBack(app.cacheDir.path, name) {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                toast("保存失败")
            }

            override fun onResponse(response: File?, id: Int) {
                val saved = response?.let { file ->
                    runCatching {
                        val values = ContentValues().apply {
                            put(MediaStore.Images.Media.DISPLAY_NAME, name)
                            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                        }
                        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                            ?: return@runCatching false
                        app.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                        true
                    }.getOrDefault(false).also { file.delete() }
                } ?: false
                toast(if (saved) successToast else "保存失败")
            }
        })
    }
}
