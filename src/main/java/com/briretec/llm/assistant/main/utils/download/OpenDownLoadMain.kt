/*
 * Starts an original or translated download by writing the request into PdfFileDownLoadHelper's
 * shared fields, which later helper calls read instead of taking arguments. The mode comes from
 * mDownLoadType, which callers must set before entry. An original with a local file is copied and
 * finished here. An original without one is handed to startService with a completion callback.
 * Translations reset progress, run a UI block on the main dispatcher and then start the polling
 * download.
 */
package com.briretec.llm.assistant.main.utils.download

import android.content.Context
import android.net.Uri
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.DownLoadType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.copyToUserSelect
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.downloadTranslation
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mContext
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mDocId
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mDocType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mDownLoadType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mFileName
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mLoadPath
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mPdfFileGenerationProgress
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mSource
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mTransLoop
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mUri
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.sMimeType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.sRunning
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.startService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 当前任务需要执行下载和翻译后下载, 入口函数
 */
internal suspend fun openDownLoadMain(
    context: Context,
    docId: String,
    uri: Uri,
    mimeType: String,
    docType: String,
    source: String,
    fileName: String,
    fileNameTrans: String,
    originalLocalFile: File?,
    loadPath: String
) {
    // Set first to mark a task in progress; within this function only the local-copy branch clears
    // it again.
    sRunning = true

    mContext = context
    mDocId = docId
    mUri = uri
    sMimeType = mimeType
    mDocType = docType
    mSource = source

    // Example: with TRANSLATION_TEXT and fileNameTrans "a.pdf" the name becomes "【译文】a.pdf"; any
    // type other than the two named ones gets the layout prefix.
    mFileName = when (mDownLoadType) {
        DownLoadType.ORIGINAL_TEXT -> { fileName }
        DownLoadType.TRANSLATION_TEXT -> { "【译文】${fileNameTrans}" }
        else -> { "【版式译文】${fileNameTrans}" }
    }

    //如果本地有，文件就不用二次下载
    if (originalLocalFile != null && mDownLoadType == DownLoadType.ORIGINAL_TEXT) {
        // Stored before the copy so the shared path field is already in place when
        // copyToUserSelect runs.
        mLoadPath = loadPath
        //下载的本地路径 做文件拷贝
        copyToUserSelect(originalLocalFile, false)
        //原文任务结束
        sRunning = false
        // The completion block is switched to the main dispatcher because callers such as
        // openDownLoadIo run this function on IO.
        withContext(Dispatchers.Main) { originalCopyBlock() }
        return
    } else if (mDownLoadType == DownLoadType.ORIGINAL_TEXT) {
        mLoadPath = loadPath
        // Returns with sRunning still true; completion is reported through downloadDoneCallback.
        startService(mLoadPath, mFileName, downloadDoneCallback)
        return
    }

    //译文重置
    mPdfFileGenerationProgress = 0

    // Originals have already returned above, so TRANSLATION_TEXT shows translationBlock and only
    // LAYOUT_TRANSLATION_TEXT shows layoutTranslationBlock.
    if (mDownLoadType != DownLoadType.LAYOUT_TRANSLATION_TEXT) {
        withContext(Dispatchers.Main) { translationBlock() }
    } else {
        withContext(Dispatchers.Main) { layoutTranslationBlock() }
    }

    //标记译文循环拉取, 然后下载译文
    mTransLoop = true
    // The loop flag is set before downloadTranslation starts fetching.
    downloadTranslation(docId)
}
