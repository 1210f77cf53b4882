/*
 * Pushes a document to the PC side through a network request and, when the server returns a folder
 * for it, shows a bottom dialog about where the document went. show() runs a coroutine on the main
 * scope that suspends until the request callback resumes it with an MtopResult. It then copies the
 * returned folder id and name into folderId and folderName and displays the lazily built dialog.
 * That dialog's clickable text and buttons copy links to the clipboard or open the folder page
 * using those stored fields.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.content.ClipData
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.event.FolderFlag
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.DocPushInData
import com.briretec.llm.assistant.main.network.model.DocPushOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * docId, docTitle and docType form the push request, docTitle is also shown as the document name,
 * and link is what the copy-link button puts on the clipboard.
 */
class SendPCBottomDialog(
     val context: Context,
     val fm: FragmentManager,
     val docId: String,
     val docTitle: String,
     val docType: String,
     val link: String,
) {
    private val mBusiness: MtopBusiness by lazy {
        MtopBusiness()
    }
    /**
     * MainScope runs on the main dispatcher, so the code after the request resumes may touch views
     * and show the dialog directly.
     */
    private val mainScope by lazy {
        MainScope()
    }
    /**
     * Both stay empty until a response with a non-blank folder id arrives. The click handlers read
     * them when tapped, not when the dialog is built, so they see the values set just before
     * dialog.show().
     */
    internal var folderId = ""
    internal var folderName = ""

    /**
     * The build lambda receives the dialog and its inflated view, and contentView?.run skips all
     * wiring when that view is null.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_send_pc_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { baseDialog, contentView ->
                contentView?.run {
                    findViewById<View>(R.id.iv_close).click {
                        baseDialog?.dismiss()
                    }
                    val tvPDFName = findViewById<TextView>(R.id.tv_pdf_name)
                    tvPDFName.text = docTitle
                    val tvIntroduce = findViewById<TextView>(R.id.tv_introduce)
                    SpanUtils.with(tvIntroduce)
                        .append("登录PC端氢离子官网 ")
                        .append(
                            AppGlobals.pcBaseURL.replace("https://", "").removeSuffix("/")
                        )
                        .setBold()
                        .setClickSpan(
                            tvIntroduce.context.resources.getColor(
                                tvIntroduce.context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    tvIntroduce.context.packageName
                                ).takeIf { it != 0 } ?: R.color.ah_aic_color_50607a
                            ),
                            false,
                            true,
                            View.OnClickListener {
                                // The clip holds the full pcBaseURL, scheme included, not the
                                // shortened text shown in the span.
                                val clip = ClipData.newPlainText(
                                    "address link",
                                    AppGlobals.pcBaseURL
                                )
                                // The platform ClipboardManager is fetched and then passed to the
                                // static setPrimaryClip of the imported wrapper class of the same
                                // simple name.
                                val manager = tvIntroduce.context.getSystemService(
                                    Context.CLIPBOARD_SERVICE
                                ) as android.content.ClipboardManager
                                ClipboardManager.setPrimaryClip(manager, clip)
                                toast("链接已复制")
                            })
                        .append(" 即可阅读")
                        .create()
                    // A transparent highlight stops tapped click spans from leaving a coloured
                    // background behind.
                    tvIntroduce.setHighlightColor(Color.TRANSPARENT)
                    val tvDocSubTip = findViewById<TextView>(R.id.tv_doc_sub_tip)
                    // Two bold click spans with the same fallback colour rule are placed among
                    // plain text pieces, and both open the same folder route with the same
                    // parameters.
                    SpanUtils.with(tvDocSubTip)
                        .append("已为您保存")
                        .append("发送至PC端阅读")
                        .setBold()
                        .setClickSpan(
                            tvDocSubTip.context.resources.getColor(
                                tvDocSubTip.context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    tvDocSubTip.context.packageName
                                ).takeIf { it != 0 } ?: R.color.ah_aic_color_50607a
                            ),
                            false,
                            true,
                            View.OnClickListener {
                                // Routing uses the application from GlobalConfig, not the dialog's
                                // context, so no activity reference is needed to open the page.
                                AHRouter.open(
                                    GlobalConfig.getApplication(),
                                    "/knowledge/folder",
                                    HashMap<String, String>().apply {
                                        put("title", folderName)
                                        put("folderId", folderId)
                                        // folderFlag carries FolderFlag.SEND_TO_PC's type string
                                        // so the folder page receives the flag along with the id
                                        // and title.
                                        put("folderFlag", FolderFlag.SEND_TO_PC.type)
                                    },
                                )
                            })
                        .append("知识库，")
                        .append("去查看")
                        .setBold()
                        .setClickSpan(
                            tvDocSubTip.context.resources.getColor(
                                tvDocSubTip.context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    tvDocSubTip.context.packageName
                                ).takeIf { it != 0 } ?: R.color.ah_aic_color_50607a
                            ),
                            false,
                            true,
                            View.OnClickListener {
                                AHRouter.open(
                                    GlobalConfig.getApplication(),
                                    "/knowledge/folder",
                                    HashMap<String, String>().apply {
                                        put("title", folderName)
                                        put("folderId", folderId)
                                        put("folderFlag", FolderFlag.SEND_TO_PC.type)
                                    },
                                )
                            })
                        .create()
                    tvDocSubTip.setHighlightColor(Color.TRANSPARENT)
                    // Copies the link given to the constructor, not pcBaseURL, under its own clip
                    // label.
                    findViewById<View>(R.id.tv_copy_link).click {
                        val clip = ClipData.newPlainText(
                            "address doc_link",
                            link
                        )
                        val manager = context.getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as android.content.ClipboardManager
                        ClipboardManager.setPrimaryClip(manager, clip)
                        toast("PC链接已复制")
                    }
                }
            }
    }

    /**
     * Each call sends a new push request, and the dialog appears only if that request yields data
     * with a non-blank folder id. Otherwise nothing visible happens.
     */
    fun show() {
        mainScope.launch {
            // suspendCoroutine turns the listener callback into a suspending value, and each of
            // the two callbacks resumes the continuation once with either a failure or a success
            // result.
            val data: MtopResult<DocPushOutData> = suspendCoroutine { continuation ->
                mBusiness.request(
                    DocPushInData(docId, docTitle, docType),
                    DocPushOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        // A failure result is built from the response's retCode and retMsg, both
                        // null when apiResult is null, plus an optional trace id.
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            // Trace id of the failed request, if the server sent one
                            val eagleEyeId = try {
                                // get(0) throws on an empty header list, and that exception is
                                // caught, logged and turned into a null id instead of escaping the
                                // callback.
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    apiResult?.retCode,
                                    apiResult?.retMsg,
                                    eagleEyeId
                                )
                            )
                        }

                        // data as? DocPushOutData yields null for any other type, giving a success
                        // result with null data, which the check below treats like no data.
                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val eagleEyeId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data as? DocPushOutData,
                                    eagleEyeId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }
                    })
            }
            // Both conditions must hold: a folder id of "  " is blank, so the fields stay
            // unchanged and no dialog is shown. A null folderName is stored as "".
            if (data.getOrNull() != null) {
                if (!data.getOrNull()?.folderId.isNullOrBlank()) {
                    folderName = data.getOrNull()?.folderName ?: ""
                    folderId = data.getOrNull()?.folderId ?: ""
                    // The fields are assigned first so any click after the dialog appears uses
                    // this response's folder. The first call also triggers the lazy dialog build.
                    dialog.show()
                }
            }
        }

    }
}
