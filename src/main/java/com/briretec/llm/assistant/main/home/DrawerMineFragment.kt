/*
 * Shows the drawer's personal page: user header, verification badge, VIP mark, a tip banner and a
 * paged history list with question-and-answer and search tabs. MeViewModel holds the state, and
 * onViewCreated binds the views before initViewModel attaches observers that redraw them from its
 * LiveData. EventBus login and profile events, onResume and onOpen trigger fresh requests to the
 * view model. Long-pressing a history row opens a bubble for renaming or deleting it. Scanning and
 * the answer and search pages are reached through AHRouter with string parameters.
 */
package com.briretec.llm.assistant.main.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.briretec.client.uitils.ThreadManager
import com.briretec.llm.assistant.component.ActionBubblePopupWindow
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.UserRoleType
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.KeywordInfo
import com.briretec.llm.assistant.main.network.model.ScanData
import com.briretec.llm.assistant.main.search.event.NotifyUserInfoChangedEvent
import com.briretec.llm.assistant.main.search.recycerview.MineSearchHistoryAdapter
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.DarkImageOverlay
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.addLongClick
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.getThemedContext
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.views.SureCenterInquireDialog
import com.briretec.llm.assistant.mvvm.SimpleBaseFragment
import com.briretec.llm.assistant.shadow.ShadowDrawable
import com.briretec.router.core.AHRouter
import com.briretec.scan.BarcodeScanner
import com.briretec.scan.ScanConfig
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.taobao.diandian.util.AHLog
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.update.datasource.http.HttpUpdateApi
import de.greenrobot.event.EventBus
import kotlin.math.max

/**
 * Registers with EventBus for its whole lifetime (onCreate to onDestroy), so the two
 * onEventMainThread handlers can run even while the view is absent; they only call the view model,
 * never touch views.
 */
class DrawerMineFragment : SimpleBaseFragment<MeViewModel>() {

    private lateinit var ivHeader: JKUrlImageView
    private lateinit var llLay1: LinearLayout
    private lateinit var nameContainer: ViewGroup
    private lateinit var tvName: TextView
    private lateinit var vipExpireInfo: TextView
    private lateinit var ivUserInfo: View
    private lateinit var tvAuth: TextView
    private lateinit var tvQaHistory: TextView
    private lateinit var tvSearchHistory: TextView
    private lateinit var rvHistory: RecyclerView
    private lateinit var ivVip: View
    private lateinit var tvAuthTip: TextView
    private lateinit var llAuthTip: LinearLayout
    private lateinit var ifAuthTipArrow: View
    private lateinit var tvFailReason: TextView // 执业信息审核失败原因
    private lateinit var ivAuthTipIcon: JKUrlImageView
    private lateinit var llAuthFailTip: LinearLayout
    /**
     * Built on first access with an empty list. The row click listener gets a reference to this
     * fragment, so rows can call gotoAnswerPage and gotoSearchPage.
     */
    private val mSearchHistoryAdapter: MineSearchHistoryAdapter by lazy { MineSearchHistoryAdapter(mutableListOf()).apply { setOnItemClickListener(SearchHistoryItemClickListener(this@DrawerMineFragment)) } }
    /**
     * At most one bubble is tracked. showHistoryOperationBubble dismisses the previous one before
     * creating the next.
     */
    private var historyBubble: ActionBubblePopupWindow? = null
    /**
     * Row that owns the bubble now on screen. It is kept so its selected state can be cleared when
     * another bubble replaces it.
     */
    private var historyBubbleAnchor: View? = null

    override val layoutId = R.layout.drawer_layout_mine


    override val viewModelClass = MeViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Runs before any view exists. Observers are only attached in onViewCreated, and LiveData
        // hands them the latest value once they subscribe.
        viewModel.requestData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Follows the EventBus main-thread naming rule, so it runs on the UI thread. Only a successful
     * login reloads user data; logout and every other action are ignored.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        when (event.loginAction) {
            LoginAction.NOTIFY_LOGOUT -> {
                // do Nothing
            }

            LoginAction.NOTIFY_LOGIN_SUCCESS -> {
                viewModel.requestData()
            }

            else -> {}
        }
    }

    /**
     * Public entry that refreshes page data the same way onResume does, for callers that show the
     * drawer without a resume.
     */
    fun onOpen() {
        viewModel.getPageData()
    }

    override fun onResume() {
        super.onResume()
        viewModel.getPageData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Placeholder avatar with 32dp corners is set up before any URL arrives, so an empty
        // picture still shows a rounded default.
        ivHeader = view.findViewById<JKUrlImageView>(R.id.iv_header)
            .apply {
                setPlaceHoldImageResId(R.drawable.briretec_aichat_icon_me_avatar)
                val feature = RoundRectFeature()
                feature.radiusX = dp2px(32).toFloat()
                feature.radiusY = dp2px(32).toFloat()
                addFeature(feature)
            }

        llLay1 = view.findViewById(R.id.ll_lay1)

        nameContainer = view.findViewById(R.id.cl_name_container)
        tvName = view.findViewById(R.id.tv_name)
        vipExpireInfo = view.findViewById(R.id.tv_vip_expire_info)
        ivUserInfo = view.findViewById(R.id.iv_user_info)
        tvAuth = view.findViewById(R.id.tv_auth)
        tvQaHistory = view.findViewById(R.id.tv_qa_history)
        tvSearchHistory = view.findViewById(R.id.tv_search_history)

        // Writes only when the tab really changes. Each write re-runs the tab observer, which
        // restyles both tabs and requests history again.
        tvQaHistory.click {
            if (viewModel.currentTabPosition.value != 0) {
                viewModel.currentTabPosition.value = 0
            }
        }

        tvSearchHistory.click {
            if (viewModel.currentTabPosition.value != 1) {
                viewModel.currentTabPosition.value = 1
            }
        }

        // 历史记录查看全部入口
        val llHistoryHeader: View = view.findViewById(R.id.ll_history_header)
        // The selected tab index is passed as a string under "index", e.g. the search tab sends
        // "1", so the full history page can open on the same tab.
        llHistoryHeader.click {
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/history/record",
                hashMapOf("index" to "${viewModel.currentTabPosition.value}")
            )
            trackClicked(
                "/BrireTecMall.ali_dr.my", "/BrireTecMall.ali_dr.my_history_ent_clk", spm = "a2jk0e.my.history_ent.clk"
            )
        }

        // 我的知识库点击事件
        view.findViewById<View>(R.id.ll_knowledge).setOnClickListener {
            open("/knowledge/base")
            trackClicked(
                "/BrireTecMall.ali_dr.my", "/BrireTecMall.ali_dr.my_knowledge_clk", spm = "a2jk0e.my.knowledge.clk"
            )
        }

        view.findViewById<View>(R.id.iv_setting).setOnClickListener {
            // 设置页点击事件
            open("/main/setting")
            trackClicked(
                "/BrireTecMall.ali_dr.my", "/BrireTecMall.ali_dr.my_option_ent_clk", spm = "a2jk0e.my.option_ent.clk"
            )
        }

        // When user info is loaded it is serialized to a JSON string with fastjson and passed as
        // "userInfo". Otherwise an empty map is sent and the target page gets no user data.
        view.findViewById<View>(R.id.cl_user_info).setOnClickListener {
            // 个人资料点击事件
            AHRouter.open(
                GlobalConfig.getApplication(),
                "/main/personal_center",
                if (viewModel.userInfo.value != null) hashMapOf(
                    "userInfo" to JSON.toJSONString(viewModel.userInfo.value)
                ) else hashMapOf()
            )

            trackClicked(
                "/BrireTecMall.ali_dr.my", "/BrireTecMall.ali_dr.my_info_ent_clk", spm = "a2jk0e.my.info_ent.clk"
            )
        }
        // 扫一扫按钮点击事件
        val ivScan = view.findViewById<View>(R.id.iv_scan)
        ivScan.click {
            scan()
            trackClicked(
                "/BrireTecMall.ali_dr.home", "/BrireTecMall.ali_dr.home_scan_clk", spm = "a2jk0e.home.scan.clk"
            )
        }
        ivVip = view.findViewById(R.id.iv_vip)
        tvAuthTip = view.findViewById(R.id.tv_auth_tip)
        ivAuthTipIcon = view.findViewById(R.id.iv_auth_tip_icon)
        // 审核不通过
        llAuthFailTip = view.findViewById<LinearLayout>(R.id.ll_auth_fail_tip).apply {
            // The fail banner's click listener is attached once here. Whether the banner shows is
            // decided later by authState in the user info observer.
            click(listener = AuthFailTipClickListener)
        }
        tvFailReason = view.findViewById(R.id.tv_fail_reason)
        llAuthTip = view.findViewById<LinearLayout>(R.id.ll_auth_tip).apply {
            // Night-mode overlay is applied once at creation. It does not follow a later theme
            // switch unless the view is rebuilt.
            DarkImageOverlay.applyIfNight(this)
        }
        ifAuthTipArrow = view.findViewById(R.id.if_auth_tip_arrow)

        rvHistory = view.findViewById<RecyclerView>(R.id.rv_history_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mSearchHistoryAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only downward scrolls (positive dy) can trigger paging. Upward or zero
                    // scrolls return at once.
                    if (dy <= 0) return
                    val layoutManager =
                        recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val itemCount = layoutManager.itemCount
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // Preloads when the last visible row is within three of the end, e.g. with 20
                    // rows, reaching position 17 calls loadMoreHistory. It can fire on several
                    // consecutive scroll events, so the view model has to tolerate repeated calls.
                    if (itemCount > 0 && lastVisibleItemPosition >= itemCount - 3) {
                        viewModel.loadMoreHistory()
                    }
                }
            })
            // Looks the item up by position with getOrNull, so a stale position after the list
            // changed ends the handler without showing a bubble.
            addLongClick { anchor: View, position: Int, touchXOnScreen: Int, _: Int ->
                val item = mSearchHistoryAdapter.items.getOrNull(position) ?: return@addLongClick
                showHistoryOperationBubble(anchor, touchXOnScreen, position, item)
            }
        }

        initViewModel()
    }

    @SuppressLint("SetTextI18n")
    private fun initViewModel() {
        // Tab 0 is question-and-answer history, and any other value selects search history. The
        // chosen tab gets the 8dp shadow and primary text colour, the other is cleared and dimmed.
        // Colours are read from the themed context on every change, so they follow the current
        // theme.
        viewModel.currentTabPosition.observe(viewLifecycleOwner) {
            val shadowColorBg =
                ContextCompat.getColor(getThemedContext(), R.color.token_drawer_qa_search)
            val shadowColor =
                ContextCompat.getColor(getThemedContext(), R.color.token_shadow)

            if (it == 0) {
                ShadowDrawable.setShadowDrawable(
                    tvQaHistory,
                    shadowColorBg,
                    dp2px(8),
                    shadowColor,
                    dp2px(1),
                    0,
                    0
                )
                ShadowDrawable.setClearShadowDrawable(tvSearchHistory)
                tvQaHistory.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_primary
                    )
                )
                tvSearchHistory.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_secondary
                    )
                )
            } else {
                ShadowDrawable.setShadowDrawable(
                    tvSearchHistory,
                    shadowColorBg,
                    dp2px(8),
                    shadowColor,
                    dp2px(1),
                    0,
                    0
                )
                ShadowDrawable.setClearShadowDrawable(tvQaHistory)
                tvSearchHistory.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_primary
                    )
                )
                tvQaHistory.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_secondary
                    )
                )
            }

            // History is re-requested on every emission, including the value LiveData delivers
            // when the observer first subscribes.
            viewModel.requestHistory()
        }


        // Redraws the header card from user info: avatar, name, VIP subtitle, verification badge,
        // VIP mark, and finally the name's maximum width, which depends on the badge and mark just
        // set.
        viewModel.userInfo.observe(viewLifecycleOwner) {
            log("tvNametext:${tvName.text}")

            // An empty or null picture URL is turned into "", which leaves the placeholder set in
            // onViewCreated.
            ivHeader.setImageUrl(if (TextUtils.isEmpty(it.userPicUrl)) "" else it.userPicUrl)
            val feature = RoundRectFeature()
            feature.radiusX = dp2px(32).toFloat()
            feature.radiusY = dp2px(32).toFloat()
            ivHeader.addFeature(feature)

            // Falls back to a fixed default user name when the server name is null or empty.
            tvName.text = if (TextUtils.isEmpty(it.name)) "氢离子用户" else it.name
            vipExpireInfo.text = if (it.memberModule == null || it.memberModule.content == null) "" else it.memberModule.content

            // 用户认证信息
            if (it.authState == 1) {
                tvAuth.text = when (it.userRole) {
                    UserRoleType.DOCTOR.value -> it.doctorTitle
                    UserRoleType.NURSE.value -> it.nurse.nurseTitle
                    UserRoleType.PHARMACIST.value -> it.pharmacist.pharmacistTitle
                    else -> ""
                } ?: ""
                tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_not)
                tvAuth.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_disabled
                    )
                ) // 设置字体颜色
                llAuthFailTip.visibility = View.GONE

            } else if (it.authState == 2) {
                tvAuth.text = when (it.userRole) {
                    UserRoleType.DOCTOR.value -> it.doctorTitle
                    UserRoleType.NURSE.value -> it.nurse.nurseTitle
                    UserRoleType.PHARMACIST.value -> it.pharmacist.pharmacistTitle
                    else -> "已认证"
                } ?: "已认证"
                tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth)
                tvAuth.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_brand
                    )
                ) // 设置字体颜色
                llAuthFailTip.visibility = View.GONE
            } else if (it.authState == 3) {
                tvAuth.text = when (it.userRole) {
                    UserRoleType.DOCTOR.value -> it.doctorTitle
                    UserRoleType.NURSE.value -> it.nurse.nurseTitle
                    UserRoleType.PHARMACIST.value -> it.pharmacist.pharmacistTitle
                    else -> ""
                } ?: ""
                tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_not)
                tvAuth.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_disabled
                    )
                ) // 设置字体颜色

                llAuthFailTip.visibility = View.VISIBLE
                // Builds the fail reason as two spans. Only the trailing edit prompt gets the
                // primary text colour, marking it as the actionable part.
                SpanUtils.with(tvFailReason)
                    .append("您上传的执医信息审核未通过，")
                    .append("去修改")
                    .setForegroundColor(
                        ContextCompat.getColor(
                            getThemedContext(),
                            R.color.token_text_primary
                        )
                    ).create()
            } else if (it.authState == 0 || it.authState == 4) {
                tvAuth.text = when (it.userRole) {
                    UserRoleType.DOCTOR.value -> it.doctorTitle
                    UserRoleType.NURSE.value -> it.nurse.nurseTitle
                    UserRoleType.PHARMACIST.value -> it.pharmacist.pharmacistTitle
                    else -> "未认证"
                } ?: "未认证"
                tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_not)
                tvAuth.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_disabled
                    )
                ) // 设置字体颜色
                llAuthFailTip.visibility = View.GONE
            } else {
                tvAuth.text = when (it.userRole) {
                    UserRoleType.DOCTOR.value -> it.doctorTitle
                    UserRoleType.NURSE.value -> it.nurse.nurseTitle
                    UserRoleType.PHARMACIST.value -> it.pharmacist.pharmacistTitle
                    else -> ""
                } ?: ""
                tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_not)
                tvAuth.setTextColor(
                    ContextCompat.getColor(
                        getThemedContext(),
                        R.color.token_text_disabled
                    )
                ) // 设置字体颜色
                llAuthFailTip.visibility = View.GONE
            }
            // Runs after the branches above, so a role without a title in states 1 and 3, or in an
            // unknown state, hides the badge completely.
            tvAuth.visibility = if (tvAuth.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            // 会员状态  显示vip标签
            ivVip.visibility =
                if (it.isVip && it.whetherOpenVipFunction == "true") View.VISIBLE else View.GONE

            // 动态计算名字最大宽度
            val authViewWidth = if (tvAuth.visibility == View.VISIBLE) {
                // Measured with UNSPECIFIED specs so the width reflects the new text right away,
                // before the next layout pass.
                tvAuth.measure(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
                )
                tvAuth.measuredWidth + (tvAuth.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            } else {
                0
            }

            val vipViewWidth = if (ivVip.visibility == View.VISIBLE) {
                ivVip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                ivVip.measuredWidth + (ivVip.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
            } else {
                0
            }
            // The name keeps at least a quarter of the screen minus 15dp. Example at density 3 on
            // a 1080px screen: minimum 270 - 45 = 225. A 900px container with a 200px badge and
            // 100px mark gives 900 - 72 - 200 - 100 = 528, so 528 is used. A container not laid
            // out yet has width 0, so the minimum wins.
            val minWidth = getScreenWidth() / 4 - dp2px(15)
            tvName.maxWidth = max(
                minWidth, nameContainer.width - dp2px(
                    24
                ) - authViewWidth - vipViewWidth
            )
        }

        // 用户角标信息
        viewModel.userAutoTipInfoLiveData.observe(viewLifecycleOwner) {

            // The whole banner is hidden when the description is null or blank. Icon, highlight
            // and arrow are only updated when it is shown.
            if (it.NATIVE_DESCRIPTION.isNullOrBlank()) {
                // 没有角标 或者 后台配置没文案
                llAuthTip.visibility = View.GONE
            } else {
                llAuthTip.visibility = View.VISIBLE
                if (it.ICON.isNullOrEmpty()) {
                    ivAuthTipIcon.visibility = View.GONE
                } else {
                    ivAuthTipIcon.visibility = View.VISIBLE
                    ivAuthTipIcon.setImageUrl(it.ICON)
                }
                // Highlights HIGHLIGTH_DESCRIPTION inside NATIVE_DESCRIPTION with a fixed colour
                // that does not come from the theme tokens.
                tvAuthTip.text = TextHeightLight.matcherSearchTitle(
                    it.NATIVE_DESCRIPTION, listOf(it.HIGHLIGTH_DESCRIPTION), ContextCompat.getColor(
                        getThemedContext(),
                        R.color.ah_aic_mine_auth_tip_highlight_fixed
                    ), false, false
                )
                // The listener is replaced on each emission so a click always uses the latest tip
                // data. The arrow appears only when ROUTER is non-empty.
                llAuthTip.click(listener = AuthTipClickListener(it))
                ifAuthTipArrow.visibility =
                    if (it.ROUTER.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        // Both a null and an empty list hide the RecyclerView. The adapter still gets the list
        // first, so old rows are cleared.
        viewModel.historyList.observe(viewLifecycleOwner) { list ->
            mSearchHistoryAdapter.submitList(list)

            if (list.isNullOrEmpty()) {
                rvHistory.visibility = View.GONE
            } else {
                rvHistory.visibility = View.VISIBLE
            }


            // Deferred with post so the card background is chosen after the list change has been
            // laid out and screen positions are current.
            rvHistory.post {
                updateLlLay1Background()
            }
        }
    }


    // 处理扫码解析结果
    private fun processScanData(url: String?, content: String) {
        // The server response is parsed as ScanData. A success with a URL starting "alidoctor" or
        // "http" is opened and ends here. A failure with a non-empty message toasts that message
        // and ends here. Every other case reaches the final toast with the raw content: empty
        // response, unparsable JSON, a success with another scheme, or a failure without a
        // message.
        if (!url.isNullOrEmpty()) {
            val bean = GsonHelper.getInstance().fromJson(url, ScanData::class.java)
            if (bean != null && bean.success) {
                if (!bean.url.isNullOrEmpty() && (bean.url.startsWith("alidoctor") || bean.url.startsWith(
                        "http"
                    ))
                ) {
                    AHRouter.open(requireContext(), bean.url)
                    return
                }
            } else bean?.message?.takeIf { it.isNotEmpty() }?.let {
                toast(bean.message)
                return
            }
        }
        toast("扫描结果：$content")
    }


    /**
     * On denial the fragment logs and toasts. On grant it starts the scanner with a config that
     * only sets the page class name, and this fragment is passed to ScanResultCallback.
     */
    private fun scan() {
        requestPermission(
            requireContext(), arrayOf(Manifest.permission.CAMERA), {
                AHLog.Logw(
                    "MainFragment", "Manifest.permission.CAMERA denied"
                )
                toast("请到设置中开启${resources.getString(R.string.app_name)}的摄像头权限和存储权限")
            }, {
                val scanConfig =
                    ScanConfig.ConfigBuilder().setPageClassName("def_Activity").build()
                BarcodeScanner.getInstance()
                    .startScan(requireContext(), scanConfig, ScanResultCallback(this))
            })
    }

    // 点击打开对应的问答
    internal fun gotoAnswerPage(
        keyword: String,
        messageId: String?,
        sessionId: String?,
        keywordInfo: KeywordInfo?,
        ignoreKeywordActive: String = "1"
    ) {
        // messageId and keywordInfo are accepted but not put into the route parameters. sessionId
        // is added only when it is not blank. source is always "his".
        val param = HashMap<String, String>()
        param["keyword"] = keyword
        param["source"] = "his"
        if (!sessionId.isNullOrBlank()) param["sessionId"] = sessionId

        param["ignoreKeywordActive"] = ignoreKeywordActive
        AHRouter.open(activity, "/main/qa", param)
    }

    // 点击打开对应的搜索
    internal fun gotoSearchPage(
        keyword: String,
        type: String,
        searchMsg: String,
        ignoreKeywordActive: String = "1"
    ) {
        // When UserSelectHelper.checkAndShow() returns true, the method stops before building
        // parameters or navigating.
        if (UserSelectHelper.checkAndShow()) {
            return
        }
        val param = mutableMapOf<String, String>()
        param["searchMsg"] = searchMsg
        param["source"] = "his"
        param["keyword"] = keyword

        param["ignoreKeywordActive"] = ignoreKeywordActive
        AHRouter.open(activity, "/main/search2", param)
    }

    // 由服务端解析扫码内容
    internal fun exchangeScanResult(content: String) {
        // The scanned content is URI-encoded so that it travels as a single query value. The
        // endpoint depends on AppGlobals.isDebug.
        val url = if (AppGlobals.isDebug) "https://staging.url-service.example/api/url-classifier?url=${Uri.encode(content)}"
        else "https://url-service.example/api/url-classifier?url=${Uri.encode(content)}"
        // 将任务提交给执行器线程
        ThreadManager.execute {
            log("request:${url}", "exchangeScanResult")
            val response = HttpUpdateApi().getResponse(url)
            log("response:$response", "exchangeScanResult")
            // 将任务提交给主线程
            // 通常如果是需要在主界面上展示一些数据，这时候，就需要将获取数据的结果提交给主线程
            ThreadManager.post(2) {

                // processScanData calls requireContext(), so it only runs while the fragment is
                // still attached.
                if (isAdded) processScanData(response, content)
            }
        }
    }

    // 调试包中扫描 DinamicX 预览码时打开 DX 调试工具
    internal fun openDxDebugPage(context: Context, content: String?): Boolean {
        // Acts only in debug builds and only for content starting with one of the two preview
        // prefixes (http or https). In every other case it returns false without side effects.
        if (GlobalConfig.isDebug() && content != null && (content.startsWith(
                "http://m.taobao.com/homepage/preview.htm?dx_debugger"
            ) || content.startsWith("https://m.taobao.com/homepage/preview.htm?dx_debugger"))
        ) {
            // The devtools initializer is loaded by reflection, so builds without that class
            // compile normally. Any Throwable, such as ClassNotFoundException or an error inside
            // init or launch, is logged and reported as false.
            try {
                val initializerClass =
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer")
                initializerClass.getMethod(
                    "init",
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer\$ModulesFactory"),
                    Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer\$WebSocketFactory")
                ).invoke(null, null, null)
                initializerClass.getMethod("launch", Context::class.java, String::class.java)
                    .invoke(null, context, content)
                return true
            } catch (e: Throwable) {
                AHLog.Loge("Scanner", "openDxDebugPage error: ${e.message}")
                return false
            }
        }
        return false
    }


    private fun showHistoryOperationBubble(
        anchor: View,
        touchXOnScreen: Int,
        position: Int,
        item: HistoryInfoItem
    ) {
        // Clears the old row's highlight and dismisses the old bubble first. This also happens
        // when the context is gone and no new bubble is shown.
        historyBubbleAnchor?.isSelected = false
        historyBubble?.dismiss()
        val ctx = context ?: return
        // Rename is offered only for MULTIPLE_QUESTION_ANSWER history. The same flag later picks
        // the collection type sent to deleteHistory.
        val showRename = CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.type == item.historyType
        historyBubble = ActionBubblePopupWindow(ctx).apply {
            setRenameVisible(showRename)
            setRenameClickListener {
                // The title limit is 50 characters for MULTIPLE_QUESTION_ANSWER and 200 otherwise.
                // It is chosen from collectionType, while the rename button depends on
                // historyType.
                val dialog = InputConfirmDialog(
                    context = ctx,
                    initialText = item.title.orEmpty(),
                    maxCount = if (item.collectionType == CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.type) 50 else 200
                ) {
                    // On success the row at the captured position is updated in a copy of the list
                    // so the new title shows at once, and then history is re-requested from the
                    // server. On failure the server error text is toasted when present, or a
                    // generic retry message.
                    HistoryHttpUtil.updateHistoryTitle(
                        item.sessionId,
                        it.toString()
                    ) { s, e, i ->
                        if (s) {
                            val items =
                                mSearchHistoryAdapter.items.toMutableList()
                            if (position in items.indices) {
                                items[position] = items[position].copy(title = it.toString())
                                mSearchHistoryAdapter.submitList(items)
                            }
                            toast("修改成功")
                            viewModel.requestHistory()
                        } else {
                            if (e != null) {
                                toast(e)
                            } else {
                                toast("修改失败，请重试")
                            }
                        }
                    }
                }

                // Reaches the dialog's private showInputMethod and edittext by reflection and
                // calls it before show(). Renaming either member in InputConfirmDialog makes this
                // throw at runtime.
                val showIme = dialog.javaClass.getDeclaredMethod(
                    "showInputMethod",
                    View::class.java
                ).apply {
                    isAccessible = true
                }
                // 获取 EditText 并传入
                val edittext = dialog.javaClass.getDeclaredField("edittext").apply {
                    isAccessible = true
                }.get(dialog)
                showIme.invoke(dialog, edittext)
                dialog.show()
            }
            setDeleteClickListener {
                // The warning body depends on the literal historyType "MULTIPLE_QUESTION_ANSWER":
                // multi-turn chats get the longer notice that shared links also stop working.
                SureCenterInquireDialog(
                    childFragmentManager,
                    "删除选中的1条记录？",
                    if (item.historyType == "MULTIPLE_QUESTION_ANSWER") "该对话内容将被删除无法恢复，若您之前主动分享过该对话，分享过的链接也将无法打开" else "删除后记录无法恢复",
                    "删除",
                    {
                        val history: MutableList<String> = arrayListOf()
                        // Deletion is keyed by sessionId, falling back to id when sessionId is
                        // null.
                        history.add(item.sessionId ?: item.id)
                        val collectionType =
                            if (showRename) CollectionTypeEnum.MULTIPLE_QUESTION_ANSWER.type else CollectionTypeEnum.SINGLE_QUESTION_ANSWER.type
                        // On success the row is removed locally by object identity, so only the
                        // exact instance captured at long-press is filtered out. No refetch
                        // follows, unlike rename.
                        viewModel.deleteHistory(
                            sessionId = history,
                            collectionType = collectionType,
                            success = {
                                mSearchHistoryAdapter.submitList(
                                    mSearchHistoryAdapter.items.filter { it !== item })
                                toast("删除成功")
                            },
                            fail = { _, msg ->
                                toast(msg)
                            })
                    }).show()
            }
        }
        historyBubbleAnchor = anchor
        // The row stays highlighted while its bubble is shown. The bubble is placed above the row
        // at the touch X, shifted by -4dp.
        anchor.isSelected = true
        historyBubble?.showAbove(
            anchor,
            touchXOnScreen,
            dp2px(-4),
            false
        ) {
            anchor.isSelected = false
            // A dismissal only clears the tracked anchor if no newer bubble has taken it over in
            // the meantime.
            if (historyBubbleAnchor === anchor) {
                historyBubbleAnchor = null
            }
        }
    }

    /**
     * Any profile change event reloads user data on the main thread, whatever the event carries.
     */
    fun onEventMainThread(event: NotifyUserInfoChangedEvent) {
        viewModel.requestData()
    }

    private fun updateLlLay1Background() {
        // Exits quietly when the card has no View parent, leaving the current background.
        val parent = llLay1.parent as? View ?: return
        val parentLoc = IntArray(2)
        parent.getLocationOnScreen(parentLoc)
        val parentBottom = parentLoc[1] + parent.height
        val selfLoc = IntArray(2)
        llLay1.getLocationOnScreen(selfLoc)
        val selfBottom = selfLoc[1] + llLay1.height
        // The card's bottom edge is compared with its parent's bottom in screen coordinates. A
        // card reaching the parent's bottom gets the top-round background, and one ending above it
        // gets the round one.
        val isFull = selfBottom >= parentBottom
        // For example, parent bottom 1800 and card bottom 1800 count as full and get the top-round
        // background. A card bottom of 1500 gets the round one.
        llLay1.setBackgroundResource(
            if (isFull)
                R.drawable.ah_aic_card_top_round_bg_anti
            else
                R.drawable.ah_aic_card_round_bg_anti
        )
    }

}
