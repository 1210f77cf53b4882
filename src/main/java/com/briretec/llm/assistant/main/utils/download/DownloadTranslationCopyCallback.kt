package com.briretec.llm.assistant.main.utils.download

import java.io.File

/// 复制到用户指定目录回调
internal val DownloadTranslationCopyCallback : (File)->Unit = {
    usrDic ->
    PdfFileDownLoadHelper.copyToUserSelect(usrDic)
}
