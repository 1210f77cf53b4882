/*
 * Handles a click on the download floating window, reading all inputs from shared fields of
 * PdfFileDownLoadHelper. It first shows the status window on the main thread. For the two
 * translation types it opens the saved file through startService with a type-specific callback. If
 * no saved file exists yet, it sets mTransLoop and calls downloadTranslation for mDocId.
 */
package com.briretec.llm.assistant.main.utils.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun onClickMain() {
    // Shown before any branch, so the window appears even when only downloadTranslation runs.
    withContext(Dispatchers.Main) {
        showDownLoadStatus()
    }

    if (PdfFileDownLoadHelper.mDownLoadType == PdfFileDownLoadHelper.DownLoadType.TRANSLATION_TEXT) {
        // Both path and name must be non-blank to open the file; either one blank falls through to
        // downloadTranslation.
        if (PdfFileDownLoadHelper.mLoadPath.isNotBlank() && PdfFileDownLoadHelper.mFileName.isNotBlank()) {
            PdfFileDownLoadHelper.startService(
                PdfFileDownLoadHelper.mLoadPath,
                PdfFileDownLoadHelper.mFileName,
                PdfFileDownLoadHelper.onClickTextCallback
            )
        } else {
            PdfFileDownLoadHelper.mTransLoop = true
            PdfFileDownLoadHelper.downloadTranslation(PdfFileDownLoadHelper.mDocId)
        }
    } else if (PdfFileDownLoadHelper.mDownLoadType == PdfFileDownLoadHelper.DownLoadType.LAYOUT_TRANSLATION_TEXT) {
        if (PdfFileDownLoadHelper.mLoadPath.isNotBlank() && PdfFileDownLoadHelper.mFileName.isNotBlank()) {
            PdfFileDownLoadHelper.startService(
                PdfFileDownLoadHelper.mLoadPath,
                PdfFileDownLoadHelper.mFileName,
                PdfFileDownLoadHelper.onClickLayoutCallback
            )
        } else {
            PdfFileDownLoadHelper.mTransLoop = true
            PdfFileDownLoadHelper.downloadTranslation(PdfFileDownLoadHelper.mDocId)
        }
    } else {
        // Other types skip the blank check, so empty path or name values reach startService as
        // they are.
        PdfFileDownLoadHelper.startService(
            PdfFileDownLoadHelper.mLoadPath,
            PdfFileDownLoadHelper.mFileName,
            PdfFileDownLoadHelper.onClickDefaultCallback
        )
    }
}
