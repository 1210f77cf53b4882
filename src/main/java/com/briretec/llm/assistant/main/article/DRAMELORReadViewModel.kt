/*
 * Drives a document reading page through two back ends: a content SDK that looks up,
 * permission-checks and downloads the readable file, and MTOP requests for the document overview,
 * share data and server-side PDF mailing. Content loading runs from queryContentInfo into
 * downloadContent, and each stage is posted to loadingContent as a LoadingModel value that the
 * page observes. queryDocInfo fills the header row with buttons built by createRightMenuItem.
 * Their click handlers, requestShare and sendEmail all read the docId field rather than the
 * queryDocInfo parameter, so the caller must set that field. sendEmail falls back to the SDK only
 * after a download has posted Success. The shared mtop instance is released in onDestroy.
 */
package com.briretec.llm.assistant.main.article

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.monitor.AHMonitor
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.knowledge.view.FolderSelectBottomDialog
import com.briretec.llm.assistant.main.knowledge.view.SendPCBottomDialog
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.ButtonData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewInData
import com.briretec.llm.assistant.main.network.model.GuidelineOverviewOutData
import com.briretec.llm.assistant.main.network.model.ListModelItem
import com.briretec.llm.assistant.main.network.model.SendPdfByEmailInData
import com.briretec.llm.assistant.main.network.model.ShareInfoInData
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.search.DocShowStatusEnum
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.share.toShareContent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.dramelor.sdk.admin.OnContentDownLoadListener
import com.dramelor.sdk.admin.OnLoadListener
import com.dramelor.sdk.admin.DramelorSDK
import com.dramelor.sdk.entry.Content
import com.dramelor.sdk.inter.OnSendEmailListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * zhyxh阅读页面ViewModel
 *
 * 此类负责处理zhyxh阅读页面的业务逻辑，包括：
 * - 内容查询和下载
 * - 文档信息获取
 * - 分享功能
 * - PDF邮件发送
 * - 搜索功能
 */
class DRAMELORReadViewModel : SimpleViewModel() {

    // 内容查询相关LiveData
    val loading = MutableLiveData<Boolean>()

    /** 内容下载状态 */
    val loadingContent = MutableLiveData<LoadingModel>()

    /** 文档标题 */
    val docTitle = MutableLiveData<String>()

    /** 文档ID */
    var docId = ""

    /** 内容ID */
    var contentId = ""

    /** 键盘显示状态 */
    var keyboardShow = MutableLiveData<Boolean>()

    // 搜索相关数据
    /** 搜索结果总数 */
    var findTotal = MutableLiveData<Int>(0)

    /** 当前搜索结果索引 */
    var findCurrent = MutableLiveData<Int>(0)

    /** 搜索输入文本 */
    var inputText = MutableLiveData<String>()

    /** 搜索关键词 */
    var findText = MutableLiveData<String>()

    /** 是否已加载数据 */
    var isLoadData = false

    /** 高亮显示文本 */
    var highlightText: String? = null

    /** 计数 */
    var count = 0

    /** MTOP业务实例 */
    private val mtop = MtopBusiness()

    // 预设的内容ID列表
    val contentIds = listOf("870146", "1006178", "1017279", "1109535", "1119344", "1122911")

    /**
     * 创建右侧菜单项
     *
     * 根据按钮配置创建相应的菜单项视图
     *
     * @param context 上下文
     * @param buttonInfo 按钮信息
     * @param fm Fragment管理器
     * @param trackParams 跟踪参数
     * @param pageName 页面名称
     * @param docTitle 文档标题
     * @param docType 文档类型
     * @param isCollect 是否已收藏
     * @param isLast 是否为最后一个按钮
     * @return 菜单项视图
     */
    private fun createRightMenuItem(
        context: Context,
        buttonInfo: ButtonData?,
        fm: FragmentManager,
        trackParams: Map<String, String>,
        pageName: String,
        docTitle: String,
        docType: String,
        isCollect: Boolean = false,
        isLast: Boolean = false
    ): View? {
        // A missing button config yields no view; the same happens for an unknown status type in
        // the final else branch.
        if (buttonInfo == null) {
            return null
        }

        // 创建菜单项视图
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_webview_right_item, null, false)
        // Width wraps the icon and height fills the row. Every button except the one flagged
        // isLast gets a 19dp right margin, so icons are spaced without a trailing gap at the row's
        // end.
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (!isLast) {
            layoutParams.rightMargin = dp2px(19)
        }
        view.setLayoutParams(layoutParams)

        // 根据不同的按钮类型配置相应的显示和逻辑
        if (buttonInfo.docShowStatusEnum == DocShowStatusEnum.SHOW_AIREAD.type) {
            // AI研读按钮
            val imageView = view.findViewById<ImageView>(R.id.ah_aic_web_right_btn_icon)
            // The AI button uses the image slot at a fixed 57x24dp with FIT_XY, so the drawable is
            // stretched to exactly that box whatever its own aspect ratio.
            imageView.visibility = View.VISIBLE
            imageView.layoutParams.height = dp2px(24)
            imageView.layoutParams.width = dp2px(57)
            imageView.setImageResource(R.drawable.ah_aic_icon_ai_read_in_new)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.click {
                // The navigation runs inside SecureTaskHelper.secureExecute with the click's
                // context, while the tracking call below sits outside it and fires on every click.
                SecureTaskHelper.secureExecute(context) {
                    // 启动AI研读
                    val hashMap: HashMap<String, String> = HashMap<String, String>()
                    // docId here is the ViewModel field, not a parameter of this method, so it
                    // must already hold the current document when the user taps.
                    hashMap["docId"] = docId
                    val listModelItem: ListModelItem? =
                        DoctorInfoCacheManager.getInstance().getSelectModel()
                    // With no selected model the model parameter is sent as an empty string.
                    val code: String? = listModelItem?.code ?: ""
                    hashMap["model"] = code ?: ""
                    hashMap["type"] = ArticleType.GUIDELINE.value
                    hashMap["source"] = "read"
                    // The route gets the document id, the selected model code, the guideline
                    // article type and source "read".
                    open("/main/aichat", paramMap = hashMap)
                }
                // Each tracking call merges the caller's trackParams into the event's map through
                // the trailing lambda.
                trackClicked(
                    pageName,
                    "/BrireTecMall.ali_dr.ordered_ai_clk",
                    spm = "a2jk0e.ordered.ai.clk"
                ) {
                    this.putAll(trackParams)
                }
            }
            return view
        } else if (buttonInfo.docShowStatusEnum == DocShowStatusEnum.SHOW_KNOWLEDGE.type) {
            // 知识库按钮
            val imageView = view.findViewById<ImageView>(R.id.ah_aic_web_right_btn_icon)
            val iconFont = view.findViewById<IconFont>(R.id.ah_aic_web_right_btn_iconfont)
            // The knowledge button hides the image slot and shows the icon-font glyph instead. Its
            // box is 24dp square and its text size is the same 24dp converted to pixels, so the
            // glyph fills the box.
            imageView.visibility = View.GONE
            iconFont.visibility = View.VISIBLE
            iconFont.layoutParams.height = dp2px(24)
            iconFont.layoutParams.width = dp2px(24)
            iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(24).toFloat())
            // The initial glyph reflects the server's collected flag passed in by queryDocInfo.
            if (isCollect) {
                iconFont.setText(R.string.ah_aic_iconfont_in_knowledge)
            } else {
                iconFont.setText(R.string.ah_aic_iconfont_add_to_knowledge)
            }
            // collected is a local var captured by the click lambda. After a successful join,
            // later taps open the dialog in edit mode instead of join mode without another server
            // round trip. The flag lives only as long as this view.
            var collected = isCollect
            iconFont.click {
                SecureTaskHelper.secureExecute(context) {
                    // 显示知识库选择对话框
                    FolderSelectBottomDialog(
                        context,
                        if (collected) FolderSelectBottomDialog.DialogType.TYPE_EDIT else FolderSelectBottomDialog.DialogType.TYPE_JOIN,
                        0L,
                        docId,
                        ArticleType.GUIDELINE.value, "", fm
                    ).setSuccessMethod {
                        // Runs only on the dialog's success callback, so a cancelled dialog leaves
                        // both the flag and the glyph unchanged.
                        collected = true
                        iconFont.setText(R.string.ah_aic_iconfont_in_knowledge)
                    }.show()
                }
                trackClicked(
                    pageName,
                    "/BrireTecMall.ali_dr.ordered_add2knowledge_clk",
                    spm = "a2jk0e.ordered.add2knowledge.clk"
                ) { this.putAll(trackParams) }
            }
            return view
        } else if (buttonInfo.docShowStatusEnum == DocShowStatusEnum.SHOW_SEND_PC.type) {
            // 发送到PC按钮
            val iconFont = view.findViewById<IconFont>(R.id.ah_aic_web_right_btn_iconfont)
            iconFont.visibility = View.VISIBLE
            iconFont.layoutParams.height = dp2px(24)
            iconFont.layoutParams.width = dp2px(24)
            iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(24).toFloat())
            iconFont.setText(R.string.ah_aic_iconfont_send_to_pc)
            iconFont.click {
                SecureTaskHelper.secureExecute(context) {
                    // The PC link is AppGlobals.pcBaseURL plus a detail query. With docId 42,
                    // docType "guide" and no selected model it ends in
                    // detail?docId=42&docType=guide&readMode=original&model=JK_LLM&forceLogin=true,
                    // since JK_LLM is the fallback model code.
                    SendPCBottomDialog(
                        context, fm, docId, docTitle, ArticleType.GUIDELINE.value,
                        "${AppGlobals.pcBaseURL}detail?docId=${docId}&docType=${docType}&readMode=original&model="
                                + (DoctorInfoCacheManager.getInstance().selectModel?.code ?: "JK_LLM")
                                + "&forceLogin=true"
                    ).show()
                }
                trackClicked(
                    pageName,
                    "/BrireTecMall.ali_dr.ordered_send2pc_clk",
                    spm = "a2jk0e.ordered.send2pc.clk"
                ) { this.putAll(trackParams) }
            }
            return view
        } else if (buttonInfo.docShowStatusEnum == DocShowStatusEnum.SHOW_SHARE.type) {
            // 分享按钮
            val iconFont = view.findViewById<IconFont>(R.id.ah_aic_web_right_btn_iconfont)
            iconFont.visibility = View.VISIBLE
            iconFont.layoutParams.height = dp2px(24)
            iconFont.layoutParams.width = dp2px(24)
            iconFont.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(24).toFloat())
            iconFont.setText(R.string.ah_aic_iconfont_share_new2)
            iconFont.click {
                // Share is not wrapped in secureExecute. It passes docType as the share scene and
                // uses the icon's own context, which requestShare later casts to FragmentActivity.
                requestShare(iconFont.context, docType)
                trackClicked(
                    pageName,
                    "/BrireTecMall.ali_dr.ordered_share_clk",
                    spm = "a2jk0e.ordered.share.clk"
                ) { this.putAll(trackParams) }
            }
            return view
        } else {
            return null
        }
    }

    /**
     * 请求分享内容
     *
     * 获取分享信息并显示分享对话框
     *
     * @param context 上下文
     * @param scene 分享场景
     */
    private fun requestShare(context: Context, scene: String) {
        // suspendCoroutine turns the callback request into a suspend call. The coroutine waits
        // until exactly one of onError or onSuccessCompat calls resume. The request body carries
        // the scene plus a JSON string holding the docId field and source "dramelor".
        launch {
            val result: MtopResult<ShareInfoOutData> = suspendCoroutine { continuation ->
                mtop.request(
                    ShareInfoInData(scene, mutableMapOf<String, String>("docId" to docId, "source" to "dramelor").toJsonString()),
                    ShareInfoOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            // The trace id is the first value of the x-eagleeye-id response
                            // header. Any exception while reading it, such as an empty value list,
                            // is logged and turned into null, so the coroutine is still resumed
                            // with a failure.
                            val xEagleeyeTraceId: String? = try {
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
                                    xEagleeyeTraceId
                                )
                            )
                        }

                        // The payload is cast with as?, so a response of another type becomes a
                        // success result with null data. The check below treats that the same as a
                        // failure.
                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val xEagleeyeTraceId: String? = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? ShareInfoOutData,
                                    traceId = xEagleeyeTraceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // The dialog is shown only for a success that carries data. It switches to
            // Dispatchers.Main because it creates UI. The context must be a FragmentActivity for
            // the cast that supplies its fragment manager.
            if (result.isSuccess && result.data != null) {
                withContext(Dispatchers.Main) {
                    ShareUtils.showShareDialog(
                        context, result.data!!.toShareContent(), (context as FragmentActivity).supportFragmentManager
                    ) { type, shareContent ->
                        log("shareClicked$type", context.javaClass.simpleName)
                    }
                }
            } else {
                // Both request failures and successful calls without data end here with the same
                // message.
                toast("分享失败")
            }
        }
    }

    /**
     * 下载内容
     *
     * 检查权限并开始下载内容
     *
     * @param content 要下载的内容对象
     */
    fun downloadContent(content: Content) {

        // 检查权限
        DramelorSDK.getDramelorApiInstance().toCheckPermission(
            content
        ) { type: Int, msg: String? ->

            // 到此步骤  需要把类型赋值上去
            content.type = type
            // 阅读页设置监听
            DramelorSDK.getDramelorApiInstance()
                .setOnDownLoadListen(content, object : OnContentDownLoadListener {
                    // postValue lets these SDK callbacks arrive on any thread. If several values
                    // are posted before the main thread runs, observers see only the latest, so
                    // rapid progress ticks may be merged.
                    override fun onDonnLoadStart() {
                        //下载开始
                        loadingContent.postValue(LoadingModel.Start)
                    }

                    override fun onDownLoading(downLoadSuccess: Long, sizeSum: Long) {
                        //下载中
                        log("onDownLoading: $downLoadSuccess/$sizeSum", "DRAMELORReadViewModel")
                        // Multiplying by 100 in Long before dividing keeps integer division from
                        // rounding small ratios to 0. For example 3,000,000 of 12,000,000 bytes
                        // gives 300,000,000 / 12,000,000 = 25. sizeSum must be non-zero, because
                        // Long division by zero throws.
                        val progress = (100 * downLoadSuccess / sizeSum).toInt()
                        loadingContent.postValue(LoadingModel.InProgress(progress))
                    }

                    override fun onDownLoadSucceed() {
                        //下载成功
                        println("onDownLoadSucceed")
                        // Success keeps the downloaded Content object, and sendEmail later reads
                        // it back from loadingContent.value for its SDK fallback.
                        loadingContent.postValue(LoadingModel.Success(content))
                    }

                    override fun onDownLoadError(msg: String) {
                        //下载失败
                        println("onDownLoadError")
                        // The SDK's error text is passed on unchanged for the page to show.
                        loadingContent.postValue(LoadingModel.Failure(msg))
                    }
                })
        }
    }

    /**
     * super.onDestroy runs first, then the shared MTOP client is destroyed, so no request should
     * be started after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        mtop.destroy()
    }

    /**
     * 查询内容信息
     *
     * 根据内容ID查询内容详情
     *
     * @param contentId 内容ID
     */
    fun queryContentInfo(contentId: String) {
        // Only content_id is set on this Content. The lookup below receives that id string, not
        // the object.
        val data = Content()
        data.content_id = (contentId)
        log("query content info: $contentId", "DRAMELORReadViewModel")
        // Start is posted before the lookup so the page shows loading at once. If the SDK returns
        // an empty list, a failure is posted.
        loadingContent.postValue(LoadingModel.Start)
        DramelorSDK.getDramelorApiInstance().getContentById(object : OnLoadListener<Content?> {
            // Only the first returned item is downloaded and any extra items are ignored. It must
            // be non-null, because of the double-bang on get(0).
            override fun onLoadSucceed(datas: MutableList<Content?>?, pageSize: Int) {
                log("onLoadSucceed:contentId=${contentId}", "DRAMELORReadViewModel")
                // The lookup is reported to the monitor as a success even when the list is empty,
                // since the call itself returned normally.
                AHMonitor.commitSuccess("dramelor", "getContentById")
                if (datas?.isNotEmpty() == true) {
                    downloadContent(datas!!.get(0)!!)
                } else {
                    loadingContent.postValue(LoadingModel.Failure("加载失败"))
                }

            }

            override fun onLoadError(msg: String?) {
                loge("onLoadError:contentId=${contentId} msg=$msg", "DRAMELORReadViewModel")
                // SDK load errors are reported with the fixed code "-1" and the SDK message.
                AHMonitor.commitFail("dramelor", "getContentById", "-1", msg)
                // A null SDK message falls back to the generic load-failed text, so Failure always
                // carries a string.
                loadingContent.postValue(LoadingModel.Failure(if (msg == null) "加载失败" else msg))
            }
        }, data.content_id)
    }

    /**
     * 查询文档信息
     *
     * 获取文档概览信息并创建菜单项
     *
     * @param context 上下文
     * @param fm Fragment管理器
     * @param llAdd 父布局视图
     * @param docId 文档ID
     * @param trackParams 跟踪参数
     * @param pageName 页面名称
     */
    fun queryDocInfo(
        context: Context,
        fm: FragmentManager,
        llAdd: LinearLayout,
        docId: String,
        trackParams: Map<String, String>,
        pageName: String
    ) {
        // The row is cleared first so repeated calls do not stack duplicate buttons. These view
        // calls, like docTitle.value below, must run on the main thread.
        launch {
            llAdd.removeAllViews()
            // The overview request uses this method's docId parameter, but the buttons built from
            // its result read the docId field.
            val result = suspendCoroutine<MtopResult<GuidelineOverviewOutData>> { continuation ->
                mtop.request(
                    GuidelineOverviewInData(docId),
                    GuidelineOverviewOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val xEagleeyeTraceId: String? = try {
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
                                    xEagleeyeTraceId
                                )
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val xEagleeyeTraceId: String? = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? GuidelineOverviewOutData,
                                    traceId = xEagleeyeTraceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }


            // On failure or missing data nothing is added, the title stays unchanged and the row
            // is left empty.
            if (result.isSuccess && result.data != null) {
                val data = result.data!!
                // Chinese or unknown original language prefers titleZh, then titleEN, then title.
                // Any other language prefers titleEN first. For example, originalLang "en" with a
                // null titleEN and titleZh "X" gives "X", and if all three are null the result is
                // "未知".
                val title = (if (data.originalLang == null || data.originalLang == "zh")
                    data.titleZh ?: data.titleEN ?: data.title
                else data.titleEN ?: data.titleZh ?: data.title) ?: "未知"
                docTitle.value = title
                // The four buttons are added in this fixed order. createRightMenuItem reads only
                // the status type from each ButtonData, and docType falls back to the guideline
                // type when the server omits it.
                llAdd.addView(
                    createRightMenuItem(
                        context,
                        ButtonData("AI研读", "AIREAD", "3", DocShowStatusEnum.SHOW_AIREAD.type), fm, trackParams, pageName, title, data.docType ?: ArticleType.GUIDELINE.value
                    )
                )
                llAdd.addView(
                    createRightMenuItem(
                        context,
                        ButtonData("加入知识库", "KNOWLEDGE", "2", DocShowStatusEnum.SHOW_KNOWLEDGE.type),
                        fm, trackParams, pageName, title, data.docType ?: ArticleType.GUIDELINE.value,
                        isCollect = data.isCollect == true
                    )
                )
                llAdd.addView(
                    createRightMenuItem(
                        context,
                        ButtonData("发送到PC端", "SEND_PC", "100", DocShowStatusEnum.SHOW_SEND_PC.type),
                        fm, trackParams, pageName, title, data.docType ?: ArticleType.GUIDELINE.value
                    )
                )
                // isLast is set only here, so share is the one button without a right margin.
                llAdd.addView(
                    createRightMenuItem(
                        context,
                        ButtonData("分享", "SHARE", "101", DocShowStatusEnum.SHOW_SHARE.type),
                        fm, trackParams, pageName, title, data.docType ?: ArticleType.GUIDELINE.value, isLast = true
                    )
                )
            }
            // The row is shown whether or not the request succeeded.
            llAdd.visibility = View.VISIBLE
        }
    }

    /**
     * 发送PDF邮件
     *
     * 发送PDF文档到指定邮箱，服务端发送失败时尝试通过SDK发送
     *
     * @param email 邮箱地址
     */
    fun sendEmail(email: String) {
        launch {
            // pageLoading comes from the base class. It is raised before the request and cleared
            // at the end of this coroutine. With the SDK fallback, the false value is posted
            // before that fallback's callback reports its result.
            pageLoading.postValue( true )
            // The server is asked to mail the PDF of the docId field to the given address.
            val result = suspendCoroutine<MtopResult<BooleanOutData>> { continuation ->
                mtop.request(
                    SendPdfByEmailInData(docId, email),
                    BooleanOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            val xEagleeyeTraceId: String? = try {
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
                                    xEagleeyeTraceId
                                )
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val xEagleeyeTraceId: String? = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? BooleanOutData,
                                    traceId = xEagleeyeTraceId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg
                                )
                            )
                        }
                    }
                )
            }
            // Only non-null data with result true counts as a server success. Any other outcome,
            // including a successful call with result false, goes to the fallback checks.
            if (result.data != null && result.data!!.result) {
                toast("发送成功")
            } else if (loadingContent.value is LoadingModel.Success<*>) {
                // The fallback needs a finished download. It takes the Content stored in the
                // current Success value and casts it back from the generic payload.
                val content = (loadingContent.value as LoadingModel.Success<*>).data as Content
                DramelorSDK.getDramelorApiInstance().toSendEmail(
                    email, content,
                    object : OnSendEmailListener {
                        override fun onSendEmailError(msg: String?) {
                            toast("发送失败")
                        }

                        override fun onSendEmailSucceed() {
                            toast("发送成功")
                        }
                    }
                )
            } else {
                // With no downloaded content to send through the SDK, the failure is reported at
                // once.
                toast("发送失败")
            }
            pageLoading.postValue( false)
        }
    }
}
