/*
 * Builds the home screen: a search box, voice and attachment buttons, a grid of function entries,
 * a recommendation view, an info-flow entry and a member-activity Lottie badge, each shown or
 * hidden by view-model LiveData. Most taps end in showInputFloat, which checks the user-selection
 * prompt and the benefit reminder, asks for a permission for some modes, then calls
 * executeInputFloat. That method fades the home views and opens InputFloatDialogFragment, placed
 * using the measured search-box and logo geometry. EventBus is registered from onCreate to
 * onDestroy and PageEventDispatcher from onStart to onStop. A QA guide mask waits in
 * pendingQaMaskQuery while the side drawer is open or moving.
 */
package com.briretec.llm.assistant.main.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.GuideMaskOverlay
import com.briretec.llm.assistant.component.InputFloatDialogFragment
import com.briretec.llm.assistant.dx.PageEventDispatcher
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.event.CloseHomeDrawerEvent
import com.briretec.llm.assistant.main.home.event.StopUploadEvent
import com.briretec.llm.assistant.main.home.view.HomeRecommendView
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.search.event.NotifyUserInfoChangedEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.heightScaling
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.requestPermission
import com.briretec.llm.assistant.main.utils.resetLogoLocation
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.utils.widthScaling
import com.briretec.llm.assistant.main.views.DudouAnimationConstraintLayoutNew
import com.briretec.llm.assistant.main.views.HomeSearchTypeViewNew
import com.briretec.llm.assistant.main.views.TouchedFrameLayout
import com.briretec.llm.assistant.mvvm.SimpleBaseFragment
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.briretec.llm.assistant.view.ViewAnimationListener
import com.briretec.router.core.AHRouter
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.statistics.JKSpmUtil
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import java.util.HashMap

/**
 * 首页
 */
class MainFragment : SimpleBaseFragment<MainFragmentViewModel>() {

    /**
     * These lateinit views are assigned in onViewCreated; onResume and onPause use some of them,
     * which works because a fragment's view is created before it resumes.
     */
    private lateinit var ivInfoFlow: JKUrlImageView
    private lateinit var ivInfoRot: ImageView
    private lateinit var clSearchBox: ConstraintLayout
    private lateinit var vSearchBoxOffset: View
    private lateinit var clInfoFlow: ConstraintLayout
    private lateinit var rootLayout: FrameLayout
    private lateinit var recommendView: HomeRecommendView
    private lateinit var searchTypeListView: HomeSearchTypeViewNew
    private lateinit var tvSearch: EditText
    private lateinit var ivVoice: View
    /**
     * Its visibility and enlarged touch area come from the first flag of sendModalQaLiveData.
     */
    private lateinit var ivAddOrDelete: View;
    private lateinit var lottieAuthVipAnimation: LottieAnimationView
    private lateinit var dudouAnimationLayout: DudouAnimationConstraintLayoutNew

    override val viewModelClass = MainFragmentViewModel::class.java

    /**
     * This page segment feeds JKSpmUtil.createSpmCnt for the page exposure in onCreate.
     */
    override fun spmB(): String {
        return "home"
    }

    /**
     * Used as the page argument of most tracking calls, though several calls repeat the same
     * literal instead.
     */
    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.home"
    }


    /**
     * Lazy, so the overlay is built on the first showQaMask call, when a context exists, and that
     * one instance is reused; its isShowing check stops a second show.
     */
    private val overLayout by lazy {
        GuideMaskOverlay(requireContext())
    }

    /**
     * The id-specific work runs in the block passed to goNextOperation. For each known id it
     * writes a module code and JSON module data into the shared ChatInfoCache. The query string is
     * used only as the tracked "query" value. An unknown id leaves the cache as it is and tracks
     * an empty query.
     */
    private fun clickSearchType(viewId: Int) {
        viewModel.goNextOperation(requireContext(), childFragmentManager) {
            val queryParam = when (viewId) {
                R.id.ll_search_dghli -> {
                    // 点击大功号
                    ChatInfoCache.moduleCode = ChatModuleArguments.MODULE_CODE_PRODUCT_SEARCH
                    ChatInfoCache.moduleData = "{}"
                    "query=大功号"
                }

                R.id.ll_search_ivy -> {
                    // 点击常春藤穴位
                    ChatInfoCache.moduleCode = ChatModuleArguments.MODULE_CODE_ACUPOINT_OPEN
                    // Both acupoint entries use the same module code, so the "tab" field ("search"
                    // here, "map" below) is what tells them apart.
                    ChatInfoCache.moduleData = ("{\n" +
                            "  \"tab\": \"search\",\n" +
                            "  \"source\": \"acupoint_area\"\n" +
                            "}")
                    "query=常春藤&showImage=false"
                }
                R.id.ll_search_smap -> {
                    // 点击全身穴位图
                    ChatInfoCache.moduleCode = ChatModuleArguments.MODULE_CODE_ACUPOINT_OPEN
                    ChatInfoCache.moduleData = ("{\n" +
                            "  \"tab\": \"map\",\n" +
                            "  \"source\": \"acupoint_area\"\n" +
                            "}")
                    "query=全息穴位&showImage=true"
                }
                R.id.ll_search_parttime_work_kj -> {
                    // 点击AI主持
                    ChatInfoCache.moduleCode = ChatModuleArguments.MODULE_CODE_PRODUCT_SEARCH
                    ChatInfoCache.moduleData = "{}"
                    "query=AI主持"
                }
                else -> ""
            }

            // The local spmB hides the method of the same name. For ll_search_parttime_work_kj it
            // becomes "home_recommend_clk", so the tracked control is
            // ".../BrireTecMall.ali_dr.home_home_recommend_clk" and the spm is
            // "a2jk0e.home.home_recommend_clk.clk".
            val page = "/BrireTecMall.ali_dr.home"
            var spmB = "HomeFunctionList"
            if(viewId == R.id.ll_search_parttime_work_kj){
                spmB = "home_recommend_clk"
            }
            trackClicked(
                page,
                "/BrireTecMall.ali_dr.home_$spmB",
                null,
                null,
                "a2jk0e.home.$spmB.clk",
                hashMapOf(
                    "query" to queryParam
                )
            )
        }
    }

    /**
     * 抽屉：按钮
     */
    internal fun drawerClick() { // 点击打开抽屉
        // The drawer opens only through goNextOperation and then secureExecute, and the cast
        // requires the host activity to be MainActivity.
        viewModel.goNextOperation(requireContext(), childFragmentManager) {
            SecureTaskHelper.secureExecute(requireContext()) {
                (requireActivity() as MainActivity).onDrawerIconClick()
            }
        }
        // The click is tracked at once, whether or not the gated block above opens the drawer.
        trackClicked(
            pageName(),
            "/BrireTecMall.ali_dr.home_option_clk",
            null,
            null,
            "a2jk0e.home.option.clk"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime, so events can arrive when no view exists,
        // between onDestroyView and onDestroy. Handlers that touch views must check view first, as
        // the CloseHomeDrawerEvent handler does.
        EventBus.getDefault().register(this)

        trackExposure(pageName(), "HomePageExposure", null, null, JKSpmUtil.createSpmCnt(spmB()))
        // 首页主题曝光
        trackExposure(
            pageName(),
            "/BrireTecMall.ali_dr.home_theme_exp",
            null,
            null,
            "a2jk0e.home.home.exp",
            hashMapOf<String, String>()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Pushes the global user info into the view model's LiveData whenever a user-info change is
     * posted.
     */
    fun onEventMainThread(event: NotifyUserInfoChangedEvent) {
        viewModel.userInfo.value = AppGlobals.userInfo
    }

    override fun onPause() {
        super.onPause()
        recommendView.onPagePause()
    }

    override fun onResume() {
        // The logo animation is restarted on every resume, before super.onResume runs.
        dudouAnimationLayout.start()
        super.onResume()
        recommendView.onPageResume()
    }

    override fun onStart() {
        super.onStart()
        // Keyed by MAIN_PAGE_QUESTION_REMIND with this fragment as owner, so reminders reach the
        // view model only while the fragment is started.
        PageEventDispatcher.register(MAIN_PAGE_QUESTION_REMIND, this) { obj ->
            viewModel.handleMainPageQuestionRemind(obj)
        }
    }

    override fun onStop() {
        // Unregistering by owner removes this fragment's registration before the stop completes.
        PageEventDispatcher.unregister(this)
        super.onStop()
    }

    /**
     * The root view must be a TouchedFrameLayout or the cast below throws. The interception
     * listener evaluates UserSelectHelper.checkAndShow() on touches.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as TouchedFrameLayout).apply {
            // 拦截一些按钮
            setOnInterceptTouchListener {
                UserSelectHelper.checkAndShow()
            }
            setTouchedListener {
            }

            rootLayout = findViewById(R.id.root_layout)
            this.findViewById<View>(R.id.drawer_icon)
                .click { drawerClick() }
            // 首页搜索框
            tvSearch = findViewById<EditText>(R.id.tv_search).apply {
                // Starts with the hint kept in the view model. A recreated view therefore shows
                // the last hint delivered by mainSearchHintLiveData.
                setText(viewModel.mainSearchHint)
                click {
                    // The tracked query is whatever text the box holds at the moment of the tap.
                    trackClicked(
                        "/BrireTecMall.ali_dr.home",
                        "/BrireTecMall.ali_dr.home_search_clk",
                        null,
                        null,
                        "a2jk0e.home.search.clk",
                        hashMapOf("query" to tvSearch.text.toString())
                    )
                    showInputFloat()
                }
            }
            ivVoice = findViewById<View>(R.id.iv_voice).apply {
                this.click {
                    // With content already in ChatInfoCache the float opens with keyboard and
                    // voice together. An empty cache opens voice only.
                    if (ChatInfoCache.hasContent()) {
                        showInputFloat(InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE)
                    } else {
                        showInputFloat(InputFloatDialogFragment.Mode.VOICE)
                    }
                }
            }
            ivAddOrDelete = findViewById<View>(R.id.iv_add_or_delete).apply {
                this.click {
                    showInputFloat(InputFloatDialogFragment.Mode.PANEL)
                    trackClicked(
                        "/BrireTecMall.ali_dr.pic",
                        "/BrireTecMall.ali_dr.pic_img_select",
                        null,
                        null,
                        "a2jk0e.pic.img.select",
                        hashMapOf("page" to pageName())
                    )
                }
            }

            // The pair drives two buttons: first is the attachment button, second is the voice
            // button. For example, (true, false) shows the attachment button with a 9dp larger
            // touch area and hides voice. Touch areas are enlarged only on the path that makes a
            // button visible.
            viewModel.sendModalQaLiveData.observe(viewLifecycleOwner) {
                if (it.first) {
                    expandTouchView(ivAddOrDelete, (9).dp2px())
                    ivAddOrDelete.visibility = View.VISIBLE
                } else {
                    ivAddOrDelete.visibility = View.GONE
                }
                if (it.second) {
                    expandTouchView(ivVoice, (9).dp2px())
                    ivVoice.visibility = View.VISIBLE
                } else {
                    ivVoice.visibility = View.GONE
                }
            }

            clInfoFlow = findViewById(R.id.cl_info_flow)
            ivInfoFlow = findViewById(R.id.iv_info_flow)
            ivInfoRot = findViewById(R.id.iv_info_rot)
            clSearchBox = findViewById(R.id.search_box)
            vSearchBoxOffset = findViewById(R.id.search_box_top_offset)

            // Uses the outer view parameter, which is this same TouchedFrameLayout.
            lottieAuthVipAnimation = view.findViewById<LottieAnimationView>(R.id.lottie_active)
            // The badge shows only when shouldRemind is exactly true and remindIcon is not null.
            // Otherwise it turns INVISIBLE, which keeps its layout space, and the member-activity
            // flag is cleared.
            viewModel.needShowAuthVip.observe(viewLifecycleOwner) {
                val shouldRemind = it.shouldRemind == true
                if (shouldRemind && it.remindIcon != null) {
                    if(DoctorInfoCacheManager.getInstance().isLogin){
                        viewModel.isHasMemberActivities = true
                    }
                    lottieAuthVipAnimation.visibility = View.VISIBLE
                    // A running animation is cancelled before a new composition is loaded into the
                    // same view.
                    if (lottieAuthVipAnimation.isAnimating) {
                        lottieAuthVipAnimation.cancelAnimation()
                    }
                    // Logged-in users get the activity animation, others the login-reward one. A
                    // remote URL is used only if it is not blank and ends in ".json"; for example,
                    // "tip.png" falls back to the bundled raw file. The URL also serves as
                    // Lottie's cache key.
                    if(DoctorInfoCacheManager.getInstance().isLogin){
                        val activity_tips_lottie_v1 = it.remindIcon.activity_tips_lottie_v1
                        if(activity_tips_lottie_v1.isNullOrBlank() || !activity_tips_lottie_v1.endsWith(".json")){
                            lottieAuthVipAnimation.setAnimation(R.raw.activity_tips_lottie)
                        }else{
                            lottieAuthVipAnimation.setAnimationFromUrl(activity_tips_lottie_v1,activity_tips_lottie_v1)
                        }
                    }else{
                        val login_send_equity_imag_v1 = it.remindIcon.login_send_equity_imag_v1
                        if(login_send_equity_imag_v1.isNullOrBlank() || !login_send_equity_imag_v1.endsWith(".json")){
                            lottieAuthVipAnimation.setAnimation(R.raw.ah_aic_lottie_login_tip)
                        }else{
                            lottieAuthVipAnimation.setAnimationFromUrl(login_send_equity_imag_v1,login_send_equity_imag_v1)
                        }
                    }
                    lottieAuthVipAnimation.click {
                        // Opens the benefit router, or an empty route when no benefit info is
                        // cached.
                        open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                        trackClicked(
                            pageName(),
                            "/BrireTecMall.ali_dr.home_activity_entra_clk",
                            null,
                            null,
                            "a2jk0e.home.activity_entra.clk"
                        )
                    }
                    // The badge is visible in either case, but it plays only when CatchUtils
                    // reports no member-activity count info for the current version.
                    if (CatchUtils.hasNoCurrentVersionMemberActivitiesCountInfo()) {
                        lottieAuthVipAnimation.playAnimation()
                    }
                } else {
                    viewModel.isHasMemberActivities = false
                    lottieAuthVipAnimation.visibility = View.INVISIBLE
                }
            }


            // A null item hides the entry. The red-dot view is switched only after the image
            // loads, by item.updateFlag, so a failed load leaves it as it was.
            viewModel.infoFlowLiveData.observe(viewLifecycleOwner) { item ->
                if (item != null) {
                    clInfoFlow.visibility = View.VISIBLE
                    ivInfoFlow.setRawImageUrl(item.showName)
                    ivInfoFlow.setSuccListener { _, _, _, _ ->
                        if (item.updateFlag == true) {
                            ivInfoRot.visibility = View.VISIBLE
                        } else {
                            ivInfoRot.visibility = View.GONE
                        }
                    }
                    clInfoFlow.click {
                        val page = "/BrireTecMall.ali_dr.home"
                        // Opens the Android path of the item, or an empty route when the path is
                        // missing.
                        open(item.path?.andriod ?: "")
                        trackClicked(
                            page,
                            "/BrireTecMall.ali_dr.home_feed_find_entry_clk",
                            null,
                            null,
                            "a2jk0e.home.feed_find_entry.clk"
                        )
                    }

                    // The flag is kept in the view model, so the exposure is sent once per
                    // view-model lifetime, not on each view recreation or emission.
                    if (viewModel.isFirstInfoFlowExp) {
                        // 信息流的资讯资讯曝光
                        trackExposure(
                            pageName(),
                            "/BrireTecMall.ali_dr.home_feed_find_entry_exp",
                            null,
                            null,
                            "a2jk0e.home.feed_find_entry.exp"
                        )
                        viewModel.isFirstInfoFlowExp = false
                    }

                } else {
                    clInfoFlow.visibility = View.GONE
                }
            }
            (activity as? MainActivity)?.drawerOpenLiveData?.observe(viewLifecycleOwner) { open ->
                if (!open) {
                    viewModel.pendingQaMaskQuery?.let {
                        showQaMask(it)
                        viewModel.pendingQaMaskQuery = null
                    }
                }
            }

            // If the drawer is open or still animating, the query is deferred. A later query
            // overwrites an earlier one that has not been shown yet.
            viewModel.showQaMaskLiveData.observe(viewLifecycleOwner) {
                val upDraw = ((activity as? MainActivity)?.drawerOpenLiveData?.value ?: false)
                val drawerRunning = (activity as? MainActivity)?.drawerRunning ?: false
                if (upDraw || drawerRunning) {
                    viewModel.pendingQaMaskQuery = it
                } else {
                    showQaMask(it!!)
                }
            }
            recommendView = findViewById(R.id.main_recommend_layout)
            // The recommendation view receives this fragment and the view model's questionnaire
            // when it is set up.
            recommendView.init(this@MainFragment, viewModel.questionnaire)
            dudouAnimationLayout = this.findViewById(R.id.main_animation_container)
            dudouAnimationLayout.init()
            searchTypeListView = findViewById<HomeSearchTypeViewNew>(R.id.main_search_type_list)
                .apply {
                    // A true result from checkAndShow blocks every entry. The PDF-translation task
                    // passes !isLogin as the last secureExecute argument. Literature, guide and
                    // drugs are handled by invoking a SearchTypeClickAction; every other id goes
                    // through clickSearchType.
                    onItemClick = { viewId ->
                        if (!UserSelectHelper.checkAndShow()) {
                            when (viewId) {
                                R.id.ll_search_pdf_translation -> {
                                    SecureTaskHelper.secureExecute(
                                        requireContext(),
                                        "",
                                        "",
                                        0,
                                        false,
                                        !DoctorInfoCacheManager.getInstance().isLogin
                                    ) {
                                        PathUtil.openRouter(HOME_PDF_TRANSLATION)
                                    }
                                    trackClicked(
                                        pageName(),
                                        "/BrireTecMall.ali_dr.home_entry_AI_tool_clk",
                                        null,
                                        null,
                                        "a2jk0e.home.entry_AI_tool.clk"
                                    )
                                }

                                R.id.ll_search_ppt_creation -> {
                                    SecureTaskHelper.secureExecute(requireContext()) {
                                        PathUtil.openRouter(PPT_CREATION_HOME)
                                    }
                                    trackClicked(
                                        pageName(),
                                        "/BrireTecMall.ali_dr.home_ppt_entry_clk",
                                        null,
                                        null,
                                        "a2jk0e.home.entry_ppt.clk"
                                    )
                                }

                                R.id.ll_search_literature, R.id.ll_search_guide, R.id.ll_search_drugs -> SearchTypeClickAction(viewId, this@MainFragment)()

                                else -> {
                                    clickSearchType(viewId)
                                }
                            }
                        }
                    }
                }
            viewModel.pptEntryVisibleLiveData.observe(viewLifecycleOwner) {
                searchTypeListView.setPptEntryVisible(it!!)
            }

            // Each emission of a default folder opens the PDF picker. The same value later
            // supplies the folder name and id in onActivityResult.
            viewModel.defaultFolder.observe(viewLifecycleOwner) {
                openFilePicker()
            }

            viewModel.mainAnimationConfig.observe(viewLifecycleOwner) {
                dudouAnimationLayout.updateConfig(it)
            }
            // Also stores the hint in the view model, which a recreated view reads when it starts.
            viewModel.mainSearchHintLiveData.observe(viewLifecycleOwner) {
                viewModel.mainSearchHint = it!!
                tvSearch.setText(it)
            }
        }
        // Runs after all the lateinit views above are assigned, because displayCompatible reads
        // their layout params.
        displayCompatible(view)
    }

    /**
     * ACTION_GET_CONTENT limited to PDF through the type and EXTRA_MIME_TYPES. CATEGORY_OPENABLE
     * asks only for content that can be opened as a stream. Starting it from the fragment sends
     * the result back to this fragment's onActivityResult with REQUEST_CODE_FILE_PICKER.
     */
    private fun openFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("application/pdf")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("application/pdf"))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(
            Intent.createChooser(
                intent,
                "Select PDF"
            ), REQUEST_CODE_FILE_PICKER
        )
    }

    /**
     * The fragment-level activity-result API used here is deprecated, hence the suppression.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_FILE_PICKER && resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result without a URI is ignored without any message.
            data?.data?.let { uri ->
                val mimeType = requireContext().contentResolver.getType(uri)
                // The type is checked again through the ContentResolver because the picker filter
                // does not guarantee the result. A non-PDF shows a toast.
                if (mimeType != null && mimeType.startsWith("application/pdf")) {
                    // With no default folder value the chosen PDF is dropped. Otherwise it opens
                    // the knowledge folder route with the title, folder id, file URI and source
                    // "main_upload".
                    viewModel.defaultFolder.value?.let { folder ->
                        val params = HashMap<String, String>()
                        params["title"] = folder.folderName ?: ""
                        params["folderId"] = folder.folderId ?: ""
                        params["fileUri"] = uri.toString()
                        params["source"] = "main_upload"
                        AHRouter.open(GlobalConfig.getApplication(), "/knowledge/folder", params)
                    }
                } else {
                    toast("请选择PDF文件")
                }
            }
        }
    }

    /**
     * The first callback dismisses the mask, stores the text in ChatInfoCache.userChat and opens
     * the keyboard input float. The second dismisses, tracks the send, opens "/main/qa" with the
     * keyword, no animation, and then clears ChatInfoCache. The third does nothing. The
     * recommended text is filled in after show.
     */
    private fun showQaMask(recommend: String) {
        if (!overLayout.isShowing()) {
            overLayout.show(clSearchBox, {
                overLayout.dismiss()
                ChatInfoCache.userChat = it
                showInputFloat()
            }, {
                overLayout.dismiss()
                trackClicked(
                    pageName(),
                    "/BrireTecMall.ali_dr.home_inputbox_send", null, null,
                    "a2jk0e.home.inputbox.send", hashMapOf("keyword" to it)
                )
                val params = HashMap<String, String>()
                params["keyword"] = it
                params["source"] = "bar"
                params["asrUsed"] = "0"
                params["isVoiceOpen"] = "false"
                AHRouter.open(GlobalConfig.getApplication(), "/main/qa", params)
                requireActivity().overridePendingTransition(0, 0)
                ChatInfoCache.clearAll()
            }, {

            })
            overLayout.setInputText(recommend)
        }
    }

    /**
     * 弹出输入浮层
     */
    fun showInputFloat(initialMode: InputFloatDialogFragment.Mode = InputFloatDialogFragment.Mode.KEYBOARD) {
        loge("-------->>>>> $initialMode")
        if (!isAdded || view == null) {
            return
        }
        if (UserSelectHelper.checkAndShow()) {
            return
        }
        if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
            open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
            return
        }
        when (initialMode) {
            InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE -> {
                SecureTaskHelper.secureExecute(requireContext()) {
                    if (UserSelectHelper.checkAndShow()) {
                        return@secureExecute
                    }
                    if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
                        open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                        return@secureExecute
                    }
                    requireContext().requestPermission(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        null, { _, _ ->
                            if (!isDetached)
                                executeInputFloat(InputFloatDialogFragment.Mode.KEYBOARD_AND_VOICE)
                        }
                    )
                }
            }

            InputFloatDialogFragment.Mode.KEYBOARD -> {
                executeInputFloat(initialMode)
            }

            InputFloatDialogFragment.Mode.VOICE -> {
                SecureTaskHelper.secureExecute(requireContext()) {
                    if (UserSelectHelper.checkAndShow()) {
                        return@secureExecute
                    }
                    if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
                        open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                        return@secureExecute
                    }
                    requireContext().requestPermission(
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        null, { _, _ ->
                            if (!isDetached)
                                executeInputFloat(InputFloatDialogFragment.Mode.VOICE)
                        }
                    )
                }
            }

            InputFloatDialogFragment.Mode.PANEL -> {
                SecureTaskHelper.secureExecute(requireContext()) {
                    if (UserSelectHelper.checkAndShow()) {
                        return@secureExecute
                    }
                    if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
                        open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                        return@secureExecute
                    }
                    // The storage request is made only once per view model. Both callbacks open
                    // the panel, so the result of the request does not change what opens. Later
                    // taps open the panel without asking.
                    if (!viewModel.isRequestPermission) {
                        viewModel.isRequestPermission = true
                        requireContext().requestPermission(
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            { _, _ ->
                                if (!isDetached)
                                    executeInputFloat(InputFloatDialogFragment.Mode.PANEL)
                            },
                            { _, _ ->
                                if (!isDetached)
                                    executeInputFloat(InputFloatDialogFragment.Mode.PANEL)
                            }
                        )
                    } else {
                        executeInputFloat(initialMode)
                    }

                }
            }

            else -> {
            }
        }
    }

    /**
     * 向输入框执行动画
     */
    fun executeInputFloat(initialMode: InputFloatDialogFragment.Mode = InputFloatDialogFragment.Mode.KEYBOARD) {
        if (!isAdded || view == null) {
            return
        }
        val recommendFadeAnimator = ObjectAnimator.ofFloat(recommendView, "alpha", 1f, 0f)
        val searchTypeFadeAnimator =
            ObjectAnimator.ofFloat(searchTypeListView, "alpha", 1f, 0f)
        AnimatorSet().apply {
            playTogether(recommendFadeAnimator, searchTypeFadeAnimator)
            addListener(object : ViewAnimationListener() {
                override fun onAnimationEnd(animation: Animator) {
                    recommendView.alpha = 0f
                    searchTypeListView.alpha = 0f
                }
            })
            duration = 120
        }.apply { start() }

        var paddingH = vSearchBoxOffset.height
        var boxH = clSearchBox.height
        val animationView = view?.findViewById<View?>(R.id.main_logo_animation_container)
        val logoContainerLocation = IntArray(2)
        animationView?.getLocationOnScreen(logoContainerLocation);
        val logoX = logoContainerLocation[0]
        val logoY = logoContainerLocation[1]
        val logoWidth = animationView?.width ?: 0
        val logoHeight = animationView?.height ?: 0

        // The dialog is shown 60 ms later, halfway through the fade. It is skipped if the fragment
        // is detached, has no view, or its state is saved, since showing after state is saved
        // throws IllegalStateException.
        recommendView.postDelayed({
            if (!isAdded || isDetached || childFragmentManager.isStateSaved || view == null) {
                return@postDelayed
            }
            val dialogFragment = InputFloatDialogFragment.newInstance(
                tvSearch.text.toString(),
                paddingH,
                boxH,
                initialMode,
                logoX,
                logoY,
                logoWidth,
                logoHeight,
                !dudouAnimationLayout.isShowRemoteLogo
            )
            // Dismissal fades the views back in, the recommendation over 300 ms and the entry list
            // over 240 ms.
            dialogFragment.setOnDismissCallback {
                recommendView.animate().setDuration(300).alpha(1f).start()
                searchTypeListView.animate().setDuration(240).alpha(1f)
                    .start()
            }
            dialogFragment.setOnSendCallback(InputFloatSendAction(dialogFragment))
            dialogFragment.show(childFragmentManager, "INPUT_FLOAT")

        }, 60L)
    }

    override val layoutId = R.layout.fragment_main

    /**
     * Moves the logo container through resetLogoLocation. It then sets margins from fixed design
     * values scaled to the screen: 101 top and 42 on each side for recommendations, 34 top for the
     * entry list, 48 top for the animation. Each view must use MarginLayoutParams or the cast
     * throws.
     */
    private fun displayCompatible(rootView: View) {
        rootView.apply {
            findViewById<View>(R.id.main_logo_animation_container).apply {
                resetLogoLocation(this, 0)
            }
            (recommendView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (101).heightScaling()
                leftMargin = (42).widthScaling()
                rightMargin = (42).widthScaling()
            }
            (searchTypeListView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (34).heightScaling()
            }
            (dudouAnimationLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = (48).heightScaling()
            }
        }
    }

    fun onEventMainThread(event: StopUploadEvent) {
        viewModel.stopUpload()
    }

    /**
     * Logout clears ChatInfoCache, refreshes the AB config and resets the member-activity count.
     * Login success resets the login-activity count and refreshes the AB config. The benefit
     * refresh runs for every login action, including actions matched by neither branch.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        if (event.loginAction == LoginAction.NOTIFY_LOGOUT) {
            ChatInfoCache.clearAll()
            viewModel.refreshAbConfig()
            viewModel.memberActivitiesCount = 0
        } else if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.loginActivitiesCount = 0
            viewModel.refreshAbConfig()
        }
        viewModel.refreshBenefit(false)
    }

    /**
     * The cache is cleared even without a view; the input float opens only when the event asks for
     * it and a view is still attached.
     */
    fun onEventMainThread(event: CloseHomeDrawerEvent) {
        ChatInfoCache.clearAll()
        if (isAdded && view != null && event.showInput) {
            showInputFloat()
        }
    }

    fun onEventMainThread(event: MemberPaySuccessEvent) {
        viewModel.refreshInfo()
    }

    companion object {
        /**
         * The request code is matched in onActivityResult; the string is the PageEventDispatcher
         * key registered in onStart.
         */
        private const val REQUEST_CODE_FILE_PICKER = 1
        private const val MAIN_PAGE_QUESTION_REMIND = "MAIN_PAGE_QUESTION_REMIND"
    }
}
