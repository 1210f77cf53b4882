package com.briretec.llm.assistant.main.utils.download

/**
 * 出错后延迟 3s 执行的清理任务
 */
internal val ErrorCancelDownTask : ()->Unit = {
    PdfFileDownLoadHelper.sShowToast = false

    PdfFileDownLoadHelper.currentStatusJob = null

    PdfFileDownLoadHelper.mLocalUri = null

    FloatingWindowHelper.dismiss()
}
