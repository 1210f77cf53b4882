/*
 * Shows a literature channel page: a header with a logo and description, a styled sliding tab bar
 * bound to a ViewPager2, and a coordinator scroll view wrapping both. onViewCreated runs initView
 * and then initRegisterData. Once layout has finished, the height of the search-screen block caps
 * how far the outer scroll view may move, and the pager is sized to the root view's height. Page
 * positions registered through catchEnableScroll switch the outer scroll off while one of them is
 * selected, and the check runs again on every page change. The login tip view follows the pager
 * and is updated through the two public setters.
 */
package com.briretec.llm.assistant.main.channel.subpage

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.briretec.client.uitils.UIUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.channel.ChannelContentRepository
import com.briretec.llm.assistant.main.channel.ChannelContentViewModel
import com.briretec.llm.assistant.main.channel.ChannelTabType
import com.briretec.llm.assistant.main.channel.recycleview.ChannelContentViewPagerAdapter2
import com.briretec.llm.assistant.main.search.ui.LoginTipBottomSuctionView
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.RtlLogoLinearLayout
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.llm.assistant.view.CoordinatorScrollviewNew
import com.briretec.llm.assistant.view.LlmSlidingTabLayout

class ChannelContentLiteratureFragment :
    BaseFragment<ChannelContentRepository, ChannelContentViewModel>() {
    private var tabHeight = 0
    private lateinit var cslScroll: CoordinatorScrollviewNew
    private lateinit var llSearchScreen: LinearLayout

    private lateinit var ltlTab: LlmSlidingTabLayout
    private lateinit var vpFragment: ViewPager2
    private lateinit var ltLogin: LoginTipBottomSuctionView
    override val layoutId: Int = R.layout.fragment_channel_content_literature
    /**
     * Holds a single page, built for the LITERATURE tab type; setViewPager2 pairs it with the
     * title at the same index in titleList.
     */
    private val fragmentList: List<Fragment> by lazy {
        arrayListOf<Fragment>(
            ChannelContentTypeItemFragment.newInstance(ChannelTabType.LITERATURE.type)
        )
    }

    /**
     * Holds one title, so index 0 lines up with the single fragment in fragmentList.
     */
    private val titleList: List<String> by lazy {
        val titles = mutableListOf<String>()
        titles.add("最新精选")
        titles
    }

    /**
     * Has no body; onViewCreated calls it after initView.
     */
    private fun initRegisterData() {

    }

    @RequiresApi(Build.VERSION_CODES.M)

    private fun initView(rootView: View) {
        val tvLogoDesc: TextView = rootView.findViewById(R.id.tv_logo_desc)
        val logoList = CatchUtils.getQaAndDisplayLogo()
        // Fall back to the default description when neither logos nor a description are configured
        val isUseDefaultLogo = (logoList == null || logoList.isEmpty()) &&
                CatchUtils.getQaAndDisplayDesc().isNullOrBlank()
        // A non-default case falls back to whatever CatchUtils returns for the description.
        tvLogoDesc.text =
            if (isUseDefaultLogo) "内容源自权威期刊" else CatchUtils.getQaAndDisplayDesc()
        val rtlLogoLay: RtlLogoLinearLayout = rootView.findViewById(R.id.rtl_logo_lay)
        // In the default case the logo layout is forced to show even when no logos are configured.
        if (isUseDefaultLogo) {
            rtlLogoLay.setIsMustShow(true)
        }
        cslScroll = rootView.findViewById(R.id.csl_scroll)

        ltlTab = rootView.findViewById(R.id.ltl_tab)
        //选中tab滚动居中
        ltlTab.setScrollToCenter(true)
        ltlTab.setCustomTabView(R.layout.lay_ah_aic_search_tab_item, R.id.tv_tab_text)
        //选中tab文字颜色
        ltlTab.setSelectedAndNormalColors(
            resources.getColor(
                R.color.selected_text_color,
                null
            ),
            resources.getColor(R.color.default_text_color, null)
        )
        //整个tab背景
        ltlTab.setBackgroundColor(resources.getColor(android.R.color.transparent, null))
        //选中tab的字体是否加粗
        ltlTab.setUseBold(true)
        //indicator指示条颜色
        ltlTab.setIndicatorColor(
            resources.getColor(R.color.colorLight, null),
            resources.getColor(R.color.white, null)
        )
        //tab间的分隔线，背景色设为透明色
        ltlTab.setDividerColors(resources.getColor(R.color.selvodor_transparent, null))
        ltlTab.setUnselectTextSizeDP(15)
        // Selected tabs use 18dp text against 15dp for unselected ones, so the selected tab grows
        // when chosen.
        ltlTab.setSelectTextSizeDP(18)
        ltlTab.setSelectedIndicatorHeight(dp2px(3))
        ltlTab.setIndicatorRadius(UIUtils.dip2px(requireContext(), 4f))
        ltlTab.setSelectedIndicatorPaddingOneSide(
            UIUtils.dip2px(
                requireContext(),
                19f
            )
        )
        //底部边框颜色设为透明色
        ltlTab.setBottomBorderColor(resources.getColor(R.color.selvodor_transparent, null))
        // Records the new position first, because setScrollEnable reads selectFragmentPosition to
        // decide.
        ltlTab.setOnPage2ChangeListener(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectFragmentPosition = position
                setScrollEnable()
            }
        })
        vpFragment = rootView.findViewById(R.id.vp_fragment)
        ltLogin = rootView.findViewById(R.id.lt_login)
        vpFragment.adapter = ChannelContentViewPagerAdapter2(this, fragmentList)
        ltlTab.setViewPager2(vpFragment, titleList)

        llSearchScreen = rootView.findViewById(R.id.ll_search_screen)
        // The nested post waits until layout is done, so the height read here is no longer 0. For
        // example, a 120px search block lets the outer view scroll at most 120px, and the pager,
        // sized to the root height, then fills the view.
        rootView.post {
            llSearchScreen.post {
                tabHeight = llSearchScreen.height
                cslScroll.setMaxScrollY(tabHeight)
                cslScroll.setScrollEnabled(true)
                vpFragment.layoutParams.height = rootView.height
            }
        }
        ltLogin.setViewAdapter2(vpFragment)
        // Swiping between pages is turned off, so pages change only through the tab bar.
        vpFragment.setUserInputEnabled(false)
    }

    /**
     * Stays -1 until a page is selected, and -1 is not in the list unless someone adds it.
     */
    private var selectFragmentPosition = -1
    private val enableScrollList: ArrayList<Int> by lazy {
        arrayListOf()
    }

    /**
     * For example, with the list [0] and position 0 selected, the outer scroll is disabled;
     * selecting position 1 enables it again.
     */
    private fun setScrollEnable() {
        if (enableScrollList.contains(selectFragmentPosition)) {
            cslScroll.setScrollEnabled(false)
        } else {
            cslScroll.setScrollEnabled(true)
        }
    }

    /**
     * Duplicate positions may be added, but they do not change the contains check.
     */
    fun catchEnableScroll(position: Int) {
        enableScrollList.add(position)
        setScrollEnable()
    }

    override val viewModelClass: Class<ChannelContentViewModel> get() =
        ChannelContentViewModel::class.java

    companion object {
        @JvmStatic
        fun newInstance(cId: String): ChannelContentLiteratureFragment {
            return ChannelContentLiteratureFragment()
        }
    }

    /**
     * Requires API M because initView uses resources.getColor with a theme argument.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRegisterData()
    }

    fun setLoginTipChildView(position: Int, isShow: Boolean) {
        // Passes the current selection along with the position so the login view can compare the
        // two.
        ltLogin.setChildViewVisibility(position, isShow, selectFragmentPosition)
    }

    /**
     * When called with no argument, this hides the login tip.
     */
    fun setLoginTipVisibility(isShow: Boolean = false) {
        ltLogin.setLoginTipViewVisibility(isShow)
    }
}
