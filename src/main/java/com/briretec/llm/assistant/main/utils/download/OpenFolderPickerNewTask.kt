/*
 * Handles the new-task choice in the conflict dialog. It cancels the running download and switches
 * the shared mode to the chosen download type. It then either starts the download at once or opens
 * the folder-access flow, and reports a click event in both cases.
 */
package com.briretec.llm.assistant.main.utils.download

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.DownLoadType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.cancelDown
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.getExternalDownLoadPdfPath
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.isGrantAndroidData
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.mDownLoadType
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.openDownLoad
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper.startOpen
import com.briretec.llm.assistant.main.utils.trackClicked
import java.io.File

/**
 * 点击任务冲突弹窗里面新发任务这个动作
 */
private class OpenFolderPickerNewTask(
    private val downLoadType: DownLoadType,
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
        // The running task is cancelled before mDownLoadType is overwritten, because
        // openDownLoadMain reads that shared field to choose its branch.
        cancelDown()
        mDownLoadType = downLoadType
        // 新任务流程, 判断android/data权限
        if (isGrantAndroidData(context)) {
            //有权限 直接下载
            val uri = Uri.parse(getExternalDownLoadPdfPath())
            openDownLoad(
                context,
                uri,
                loadPath,
                fileName,
                docId = docId,
                docType = docType,
                originalLocalFile,
                fileNameTrans = fileNameTrans,
                source = source
            )
        } else {
            //无权限, 直接跳转
            startOpen(context, requestCode)
        }
        // The click is tracked whichever branch ran, even when only the access flow was opened.
        trackClicked(
            "/BrireTecMall.ali_dr.pdf_readtranslation",
            "/BrireTecMall.ali_dr.pdf_readtranslation_task_confict_pop_new_task_clk",
            spm = "a2jk0e.pdf_readtranslation.task_confict_pop_new_task.clk",
            putClicked = ConflictNewTaskClickParams
        )
    }
}
