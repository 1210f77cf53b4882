/*
 * Runs as a no-argument callback that starts a download in place of a running layout translation.
 * On invoke it stores the download type on the shared helper, cancels the translation, and then
 * either opens the download into the external path or starts the access request. It sends a click
 * event last.
 */
package com.briretec.llm.assistant.main.utils.download

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.briretec.llm.assistant.main.utils.trackClicked

import java.io.File

class OpenNewTaskAction(
    private val downLoadType: PdfFileDownLoadHelper.DownLoadType,
    private val context: AppCompatActivity,
    private val loadPath: String,
    private val fileName: String,
    private val docId: String,
    private val docType: String,
    private val originalLocalFile: File,
    private val fileNameTrans: String,
    private val source: String,
    private val requestCode: Int
) : () -> Unit {
    override fun invoke() {
        // This is written to the shared helper object before either branch, so it is set whichever
        // path runs.
        PdfFileDownLoadHelper.mDownLoadType = downLoadType
        PdfFileLayoutTranslationHelper.cancelTask()
        // With access granted, the stored external path is parsed as the tree Uri, and the
        // download opens at once with all the constructor values.
        if (PdfFileDownLoadHelper.isGrantAndroidData(context)) {
            val treeUri: Uri = Uri.parse(PdfFileDownLoadHelper.getExternalDownLoadPdfPath())
            PdfFileDownLoadHelper.openDownLoad(
                activity = context,
                treeUri = treeUri,
                loadPath = loadPath,
                fileName = fileName,
                docId = docId,
                docType = docType,
                originalLocalFile = originalLocalFile,
                fileNameTrans = fileNameTrans,
                source = source
            )
        } else {
            // Without access nothing is downloaded here; only requestCode is passed on, and the
            // other fields go unused on this path.
            PdfFileDownLoadHelper.startOpen(context, requestCode)
        }
        //页面埋点
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_new_task_clk",
            mSpmId = "a2jk0e.pdf_readtranslation.task_confict_pop_new_task.clk",
            trackBlock = NewTaskTrackBlock
        )
    }
}
