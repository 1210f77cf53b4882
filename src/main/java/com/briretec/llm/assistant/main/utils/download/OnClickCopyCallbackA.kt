package com.briretec.llm.assistant.main.utils.download

import java.io.File

/// 点击复制到用户指定目录回调
internal val OnClickCopyCallbackA : (File)->Unit = {
        usrDic ->
    PdfFileDownLoadHelper.copyToUserSelect(usrDic)
}
