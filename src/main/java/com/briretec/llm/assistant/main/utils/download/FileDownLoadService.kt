/*
 * Runs a file download as a started, unbound service, saving the body to filePath/fileName through
 * OkHttpUtils. Each stage is reported as a FileDownLoadServiceResultEvent on the default EventBus.
 * onStartCommand reads three intent extras, deletes any old file, sets sRunning and starts a
 * request tagged with its URL. The callback then posts Before, Progress, Error or Success events.
 * onDestroy cancels the tagged request and posts Stop when sRunning is set.
 */
package com.briretec.llm.assistant.main.utils.download

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.briretec.llm.assistant.http.OkHttpUtils
import com.briretec.llm.assistant.http.callback.FileCallBack

import de.greenrobot.event.EventBus

import java.io.File

import okhttp3.Call
import okhttp3.Request

class FileDownLoadService : Service() {
    /**
     * Set to true when a request starts and set back to false only in onDestroy, so later start
     * commands are ignored until the service is destroyed.
     */
    private var sRunning = false
    private var loadPath = ""
    private var filePath = ""
    private var fileName = ""

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        if (sRunning) {
            sRunning = false
            // The URL is also the request tag, so cancelling by loadPath targets the request
            // started in onStartCommand.
            OkHttpUtils.getInstance().cancelTag(loadPath)
            EventBus.getDefault()
                .post(FileDownLoadServiceResultEvent(FileDownLoadServiceResult.Stop("下载停止")))
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start command that arrives while sRunning is true is dropped, and its intent's extras
        // are never read.
        if (sRunning) return Service.START_NOT_STICKY
        loadPath = intent?.getStringExtra("loadPath") ?: ""
        filePath = intent?.getStringExtra("filePath") ?: ""
        fileName = intent?.getStringExtra("fileName") ?: ""
        // Any blank or missing extra returns before sRunning is set, so no request starts and no
        // event is posted.
        if (loadPath.isBlank() || filePath.isBlank() || fileName.isBlank()) return Service.START_NOT_STICKY
        // 下载的文件
        val file = File(filePath, fileName)

        if (file.exists()) {
            // 如果之前已经存在,就删除老的再重新下载
            file.delete()
        }

        sRunning = true

        OkHttpUtils.get().url(loadPath).tag(loadPath).build().execute(object :
            FileCallBack(filePath, fileName) {
            override fun inProgress(progress: Float, total: Long, id: Int) {
                EventBus.getDefault().post(
                    FileDownLoadServiceResultEvent(FileDownLoadServiceResult.Progress(progress))
                )
            }

            override fun onBefore(request: Request?, id: Int) {
                EventBus.getDefault().post(
                    FileDownLoadServiceResultEvent(FileDownLoadServiceResult.Before("下载开始"))
                )
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                // Removes a partly written file, so a failed download leaves nothing at the target
                // path; the posted error code is always 100.
                if (file.exists()) file.delete()
                EventBus.getDefault().post(
                    FileDownLoadServiceResultEvent(
                        FileDownLoadServiceResult.Error(
                            e?.message ?: "下载失败",
                            100
                        )
                    )
                )
            }

            override fun onResponse(response: File?, id: Int) {
                // A null response, or a file that no longer exists, produces no event at all.
                response?.run {
                    if (exists()) {
                        // 返回下载文件信息
                        EventBus.getDefault()
                            .post(
                                FileDownLoadServiceResultEvent(
                                    FileDownLoadServiceResult.Success(
                                        "下载成功",
                                        response
                                    )
                                )
                            )
                    }
                }
            }
        })
        return Service.START_NOT_STICKY
    }
}
