/*
 * Shows search results for one keyword across four tabbed pages in a ViewPager2, each a
 * SearchResultTypeFragment built from the launching intent's extras with a different SearchType.
 * onCreate stores the requested type and keyword in the view model. initView then sets up the tab
 * strip, pager, search box and a one-time sizing of the pager at layout, and initData binds the
 * keyword text and the correction-hint observer. selectFragmentPosition is updated by the
 * page-change callback, and search-id lookup, tracking, scroll locking and the login tip all read
 * it. Fragments call back through catchEnableScroll and the login-tip setters, and a login-success
 * event lifts every scroll lock.
 */
package com.briretec.llm.assistant.main.search

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.client.uitils.UIUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.search.event.NotifyForceNoCorrectionEvent
import com.briretec.llm.assistant.main.search.subpage.SearchResultTypeActivityViewModel
import com.briretec.llm.assistant.main.search.subpage.SearchResultTypeFragment
import com.briretec.llm.assistant.main.search.subpage.SearchStateCenter
import com.briretec.llm.assistant.main.search.ui.LoginTipBottomSuctionView
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.replaceNewlinesWithSpaceTrimmed
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.view.CoordinatorScrollviewNew
import com.briretec.llm.assistant.view.LlmSlidingTabLayout
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import java.util.ArrayList
import kotlin.math.max

/**
 * Registers this activity with the router under this path so it can be opened by path.
 */
@Route(path = "/main/search2")
class SearchResultTypeActivity : BaseActivity<SearchResultRepository, SearchResultTypeActivityViewModel>() {

    /**
     * Intent extra keys; TYPE, SEARCH_KEYWORD and SOURCE are read by this activity, while
     * SEARCH_MSG, MODEL and COLLECT_ID are only handed on to the fragments.
     */
    companion object {
        const val SEARCH_KEYWORD = "keyword"
        const val SEARCH_MSG = "searchMsg"
        const val TYPE = "type"
        const val MODEL = "model"
        const val COLLECT_ID = "collectId"
        const val SEARCH_FILTER = "filter"
        const val SOURCE = "from_source"
    }

    /**
     * fragment list
     */
    private val fragmentList by lazy {
        // Built lazily on first access, which is when the pager adapter is created in initView,
        // after onCreate has already set searchKeyWordLiveData. The order 0 to 3 (MULTI_SEARCH,
        // LITERATURE, GUIDELINE, DRUG) is hard-coded again in jumpTab, the search-box handler,
        // catchEnableScroll and setLoginTipChildView, so any reordering must change all of them.
        // Only the first page also receives the source extra.
        arrayListOf<SearchResultTypeFragment>().apply {
            add(SearchResultTypeFragment.newInstance(viewModel.searchKeyWordLiveData.value,intent.getStringExtra(SEARCH_MSG),
                intent.getStringExtra(MODEL),intent.getStringExtra(COLLECT_ID), SearchType.MULTI_SEARCH.type, null,intent.getStringExtra(SOURCE) ))
            add(SearchResultTypeFragment.newInstance(viewModel.searchKeyWordLiveData.value,intent.getStringExtra(SEARCH_MSG),
                intent.getStringExtra(MODEL),intent.getStringExtra(COLLECT_ID), SearchType.LITERATURE.type))
            add(SearchResultTypeFragment.newInstance(viewModel.searchKeyWordLiveData.value,intent.getStringExtra(SEARCH_MSG),
                intent.getStringExtra(MODEL),intent.getStringExtra(COLLECT_ID), SearchType.GUIDELINE.type))
            add(SearchResultTypeFragment.newInstance(viewModel.searchKeyWordLiveData.value,intent.getStringExtra(SEARCH_MSG),
                intent.getStringExtra(MODEL),intent.getStringExtra(COLLECT_ID), SearchType.DRUG.type))
        }

    }

    /**
     * tab title list
     */
    private val titleList by lazy {
        // Titles pair with fragmentList by index through setViewPager2, so both lists must stay
        // the same length and order.
        arrayListOf("全部","文献","指南","药品")
    }

    /********************************** ui **********************************/
    private val ivBack: View by lazy { findViewById<View>(R.id.iv_back) }
    private val etSearch: TextView by lazy { findViewById<TextView>(R.id.et_search) }
    private val ltlTab: LlmSlidingTabLayout by lazy { findViewById(R.id.ltl_tab) }
    private val vpFragment: ViewPager2 by lazy { findViewById(R.id.vp_fragment) }
    private val cslScroll: CoordinatorScrollviewNew by lazy { findViewById(R.id.csl_scroll) }
    private val llTab: LinearLayout by lazy { findViewById(R.id.ll_tab) }

    /**
     * 纠错文案
     */
    private val tvCorrection: TextView by lazy { findViewById(R.id.tv_correction) }

    /**
     * 参与纠错曝光的set
     */
    private val correctExpMap = mutableSetOf<String>()

    /**
     * 登录提示wrapView
     */
    private val ltLogin by lazy { findViewById<LoginTipBottomSuctionView>(R.id.lt_login) }

    /********************************** 变量 **********************************/
    /**
     * 当前选中的下标
     */
    private var selectFragmentPosition = -1

    override var isSetImmersive = true

    override fun getViewModelClass() = SearchResultTypeActivityViewModel::class.java

    override fun isFragmentContainer() = true

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lets onEventMainThread receive LoginDispatchEvent; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        ActivityManage.finishNotContainCurrentActivity(this)
        SearchStateCenter.isShowSearchLogin = false
        setContentView(R.layout.activity_search_result_type)

        // A missing or unknown type leads to QUESTION_ANSWER, which jumpTab's else branch sends to
        // tab 0.
        val type= SearchType.fromType(intent.getStringExtra(TYPE)?:"")
        viewModel.mSearchType = type ?: SearchType.QUESTION_ANSWER
        // Must run before initView, because the lazy fragmentList reads this keyword when the
        // adapter is assigned.
        viewModel.searchKeyWordLiveData.value = intent.getStringExtra(SEARCH_KEYWORD)?:""

        initView()
        initData()
    }

    /** 计算viewpager2目前高度 **/
    private fun calcVpFragmentHeight():Int{

        // Height from the scroll container's top to the bottom of the content view, but never less
        // than the container's own height. Example: content top 80, content height 2000, container
        // top 400 gives 2000 + 80 - 400 = 1680, and a container 1800 tall would give 1800 instead.
        val location1 = IntArray(2)
        cslScroll.getLocationOnScreen(location1)
        // 获取父容器在屏幕上的位置
        val screenTop = location1[1]

        // 获取内容视图在屏幕上的位置
        val decorView = window.decorView.findViewById<View>(android.R.id.content)
        val location2 = IntArray(2)
        decorView.getLocationOnScreen(location2)
        val bottomTop = location2[1]
        val vpFragmentHeight = decorView.height + bottomTop - screenTop
        loge("------------->>>>>> ${vpFragmentHeight} -- ${cslScroll.height}")
        return max(vpFragmentHeight,cslScroll.height)
    }

     /**
      * Called from the clickable span with the corrected keyword. It posts the no-correction event
      * and sets the forceNoCorrection extra, then clears showCorrectRes to "", which makes the
      * observer hide the hint and reset the max scroll.
      */
     internal fun correctSearch(correctKeyword:String){
        EventBus.getDefault().post(NotifyForceNoCorrectionEvent())
        intent.putExtra("forceNoCorrection",true)
        viewModel.showCorrectRes.value = ""
        trackClicked(
            "/BrireTecMall.ali_dr.list",
            arg1 = "/BrireTecMall.ali_dr.list_correct_clk",
            spm = "a2jk0e.list.correct.clk",
            paramsBuilder = {
                putAll(getPageTrackParams())
                putAll(fragmentList.get(selectFragmentPosition).trackParams)
                this["correct_keyword"] = correctKeyword
                this["globalTraceId"] = getGlobalTraceId()
            }
        )
    }

    /**
     * Positions -1 and 0 both read tab 0; a position past the last tab, or an empty list, yields
     * "".
     */
    private fun getGlobalTraceId(): String {
       return if(selectFragmentPosition<=0) {
            if(fragmentList.size>0){
                fragmentList[0].getGlobalTraceId()
            }else ""
        }
        else if(selectFragmentPosition<fragmentList.size){
           fragmentList[selectFragmentPosition].getGlobalTraceId()
        }else{
            ""
       }
    }

    /**
     * Uses the same position rules as getGlobalTraceId; the correction observer reads it to decide
     * whether to track.
     */
    public fun getSearchId(): String{
        return if(selectFragmentPosition<=0) {
            if(fragmentList.size>0){
                fragmentList[0].getSearchId()
            }else ""
        }
        else if(selectFragmentPosition<fragmentList.size){
            fragmentList[selectFragmentPosition].getSearchId()
        }else{
            ""
        }
    }



    private fun initData(){
        val keyWord = viewModel.searchKeyWordLiveData.value

        // Null or blank keywords show a hint instead; otherwise newlines are replaced by spaces
        // before the keyword is displayed.
        if(keyWord == null || keyWord.isBlank()){
            etSearch .hint = "请输入搜索关键词"
        } else{
            etSearch.text = keyWord.replaceNewlinesWithSpaceTrimmed()?:""
        }

        // A non-empty value is the corrected keyword the results were shown for; an empty value
        // means no correction, which hides the hint.
        viewModel.showCorrectRes.observe(this){
            if(it.isNotEmpty()){

                val searchKeyword = viewModel.searchKeyWordLiveData.value
                tvCorrection.visibility = View.VISIBLE
                // Puts the corrected keyword in bold and makes the original keyword a clickable
                // span. Its handler passes the observer's value, the corrected keyword, to
                // correctSearch.
                SpanUtils.with(tvCorrection)
                    .append("已显示“")
                    .append(it)
                    .setBold()
                    .append("”的搜索结果，仍然搜索：")
                    .append(searchKeyword?:"")
                    .setClickSpan(ContextCompat.getColor(this, resources.getIdentifier("token_text_secondary","color", packageName)),false) { _ ->
                        correctSearch(it)
                    }.create()

                // Posted so tvCorrection has been measured after becoming visible; the max scroll
                // then covers both the tab row and the hint.
                tvCorrection.post {
                    cslScroll.setMaxScrollY(llTab.height+tvCorrection.height)
                }
                val searchId = getSearchId()
                // An empty search id, or one already in correctExpMap, sends no exposure.
                if(searchId.isNotEmpty() && !correctExpMap.contains(searchId)){
                    correctExpMap.add(searchId)
                    trackExposure(
                        "/BrireTecMall.ali_dr.list",
                        arg1="/BrireTecMall.ali_dr.list_correct_exp",
                        spm="a2jk0e.list.correct.exp",
                        paramsBuilder={
                            putAll(getPageTrackParams())
                            this["search_id"] = searchId
                            this["correct_keyword"] = it
                            this["globalTraceId"] = getGlobalTraceId()
                        }
                    )
                }

            }else{
                // Without a hint, only the tab row can scroll away.
                cslScroll.setMaxScrollY(llTab.height)
                tvCorrection.visibility = View.GONE
            }
        }

    }



    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView() {
        ltlTab.canViewPager2SmoothScroll(true)
        ltlTab.setCustomTabView(R.layout.lay_ah_aic_search_tab_item, R.id.tv_tab_text)
        ltlTab.setSelectedAndNormalColors(
            ContextCompat.getColor(this, ltlTab.resources.getIdentifier("token_text_primary","color", packageName)),
            ContextCompat.getColor(this, ltlTab.resources.getIdentifier("token_text_secondary","color", packageName)))
        ltlTab.setBackgroundColor(ltlTab.resources.getColor(android.R.color.transparent,null)
        )
        ltlTab.setUseBold(true)
        ltlTab.setIndicatorColor(
            ltlTab.resources.getColor(R.color.colorLight,null),
            ltlTab.resources.getColor(R.color.colorPrimary, null)
        )
        ltlTab.setDividerColors(ltlTab.resources.getColor(R.color.selvodor_transparent, null))
        ltlTab.setUnselectTextSizeDP(15)
        ltlTab.setSelectTextSizeDP(18)
        ltlTab.setSelectedIndicatorHeight(3.dp2px())
        ltlTab.setIndicatorRadius(UIUtils.dip2px(this, 4f))
        ltlTab.setSelectedIndicatorPaddingOneSide(UIUtils.dip2px(this,19f))
        ltlTab.setBottomBorderColor(ltlTab.resources.getColor(R.color.selvodor_transparent, null))
        // The old page is told it was deselected and the new one that it was selected, but only
        // when the position actually changes. The scroll lock is then applied again for the new
        // tab.
        ltlTab.setOnPage2ChangeListener(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (selectFragmentPosition != position){
                    if (selectFragmentPosition in 0..fragmentList.lastIndex) {
                        fragmentList[selectFragmentPosition].onPageDisSelected()
                    }
                    if (position in 0..fragmentList.lastIndex) {
                        fragmentList[position].onPageSelected()
                    }
                }
                selectFragmentPosition = position

                setScrollEnable()
            }
        })
        // Marks the clicked page as opened from a tab, before the pager switches to it.
        ltlTab.setOnTabClickCallback {
            if (it in 0..fragmentList.lastIndex) {
                fragmentList[it].setAppearFrom("tab")
            }
        }

        click(ivBack){
            finish()
        }

        // The adapter is set before setViewPager2 so the tabs can bind to existing pages.
        vpFragment.adapter = SearchResultTypeViewPagerAdapter2(this, fragmentList)
        ltlTab.setViewPager2(vpFragment, titleList)

        /**设置login**/
        ltLogin.setViewAdapter2(vpFragment)


        // Waits for a layout where both the container and the tab row have non-zero height, then
        // removes itself so the sizing runs once. It sets the max scroll to the tab row and gives
        // the pager the height from calcVpFragmentHeight.
        cslScroll.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if (cslScroll.height > 0 && llTab.height > 0) {
                    cslScroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    cslScroll.setMaxScrollY(llTab.height)
                    cslScroll.setScrollEnabled(true)
                    vpFragment.layoutParams.height = calcVpFragmentHeight()
                    vpFragment.requestLayout()
                }
            }
        })

        click(findViewById(R.id.search_box)){
            // When checkAndShow returns true, the input page is not opened.
            if (UserSelectHelper.checkAndShow()) return@click
            val application = GlobalConfig.getApplication()
            val map = mutableMapOf<String, String>()
            // Maps the current tab to its search type; -1 or any other index falls back to
            // MULTI_SEARCH.
            map["extra_search_type"] = when(selectFragmentPosition) {
                0 -> SearchType.MULTI_SEARCH.type
                1 -> SearchType.LITERATURE.type
                2 -> SearchType.GUIDELINE.type
                3 -> SearchType.DRUG.type
                else -> SearchType.MULTI_SEARCH.type
            }
            map["source"] = "search_result"
            map["extra_keyword"] = viewModel.searchKeyWordLiveData.value?:""
            AHRouter.open(
                application,
                "/search/channel/input",
                map
            )

            // Turns off the transition animation for the input page.
            overridePendingTransition(0, 0)
        }

        // Swiping is off, so pages change only through tab clicks or jumpTab.
        vpFragment.setUserInputEnabled(false)

        jumpTab(viewModel.mSearchType)
    }

    /**
     * Tab indices whose page asked for scrolling to be locked; repeated adds are kept, and login
     * success clears the list.
     */
    private var enableScrollList = ArrayList<Int>()


    /**
     * Maps the type to its tab index, with any other type counted as tab 0, then reapplies the
     * lock for the current tab at once.
     */
    fun catchEnableScroll(searchType: SearchType) {
        enableScrollList.add(when(searchType) {
            SearchType.LITERATURE -> 1
            SearchType.GUIDELINE -> 2
            SearchType.DRUG -> 3
            else -> 0
        })
        setScrollEnable()
    }

    private fun setScrollEnable() {
        // Position -1 never matches, so scrolling stays enabled before the first page selection.
        if (enableScrollList.contains(selectFragmentPosition)) {
            cslScroll.setScrollEnabled(false)
        } else {
            cslScroll.setScrollEnabled(true)
        }
    }

    override fun finish() {
        super.finish()
        val source = intent.getStringExtra(SOURCE)
        // Callers that pass a non-blank source get no exit animation.
        if(!source.isNullOrBlank()){
            overridePendingTransition(0,0)
        }
    }

    /**
     * Records how the page was reached, then switches to it without animation; types outside the
     * four tabs go to tab 0.
     */
    fun jumpTab(searchType: SearchType, from:String? = null) {
        when(searchType){
            SearchType.MULTI_SEARCH -> {
                fragmentList[0].setAppearFrom(from)
                vpFragment.setCurrentItem(0, false)
            }
            SearchType.LITERATURE -> {
                fragmentList[1].setAppearFrom(from)
                vpFragment.setCurrentItem(1, false)
            }
            SearchType.GUIDELINE -> {
                fragmentList[2].setAppearFrom(from)
                vpFragment.setCurrentItem(2, false)
            }
            SearchType.DRUG -> {
                fragmentList[3].setAppearFrom(from)
                vpFragment.setCurrentItem(3, false)
            }
            else -> {
                fragmentList[0].setAppearFrom(from)
                vpFragment.setCurrentItem(0, false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun onEventMainThread(event: LoginDispatchEvent) {
        // Only a login success clears every lock; enabling scroll directly matches what
        // setScrollEnable would do on an empty list.
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            enableScrollList.clear()
            cslScroll.setScrollEnabled(true)
        }
    }

    /**
     * Uses the same type-to-index mapping as catchEnableScroll and also passes the currently
     * selected index.
     */
    fun setLoginTipChildView(searchType: SearchType, isShow: Boolean) {
        ltLogin.setChildViewVisibility(when(searchType) {
            SearchType.LITERATURE -> 1
            SearchType.GUIDELINE -> 2
            SearchType.DRUG -> 3
            else -> 0
        }, isShow,selectFragmentPosition)
    }

    /**
     * Called with no argument, it hides the login tip.
     */
    fun setLoginTipVisibility(isShow: Boolean = false) {
        ltLogin.setLoginTipViewVisibility(isShow)
    }
}
