/*
 * Shows the guideline channel as tabbed pages whose tabs come from the view model's fast-condition
 * list. On view creation the fragment registers with EventBus, binds views, starts observing, then
 * requests the list, and each ChannelUpdateEvent requests it again. Every non-empty emission
 * rebuilds the pager adapter, rebinds the tab strip and the login tip view, and sets the outer
 * scroll container's limit from the search row's measured height. The selected page position and
 * the set of positions that disabled outer scrolling are shared state that together decide whether
 * the outer container may scroll.
 */
package com.briretec.llm.assistant.main.channel.subpage

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.viewpager2.widget.ViewPager2

import com.briretec.client.uitils.UIUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.channel.ChannelContentRepository
import com.briretec.llm.assistant.main.channel.ChannelContentViewModel
import com.briretec.llm.assistant.main.channel.ChannelItem
import com.briretec.llm.assistant.main.channel.ChannelSection
import com.briretec.llm.assistant.main.channel.ChannelTabType
import com.briretec.llm.assistant.main.channel.event.ChannelUpdateEvent
import com.briretec.llm.assistant.main.channel.recycleview.ChannelContentViewPagerAdapter
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.search.ui.LoginTipBottomSuctionView
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.briretec.llm.assistant.view.CoordinatorScrollviewNew
import com.briretec.llm.assistant.view.LlmSlidingTabLayout

import de.greenrobot.event.EventBus

class ChannelContentGuidelineFragment(): BaseFragment<ChannelContentRepository, ChannelContentViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance(cId: String): ChannelContentGuidelineFragment {
            return ChannelContentGuidelineFragment()
        }
    }

    override val layoutId = R.layout.fragment_channel_content_guideline
    override val viewModelClass: Class<ChannelContentViewModel> get() {
        return ChannelContentViewModel::class.java
    }

    /**
     * Stays -1 until the first onPageSelected, which lets the listener skip click tracking for the
     * initial automatic selection.
     */
    private var selectFragmentPosition = -1
    /**
     * Page positions for which the outer scroll must be off, added through catchEnableScroll;
     * duplicates are harmless because only contains is checked.
     */
    private val enableScrollList:ArrayList<Int> by lazy {
        arrayListOf<Int>()
    }

    var mAdapter: ChannelContentViewPagerAdapter? = null

    lateinit var ltlTab: LlmSlidingTabLayout
    lateinit var vpFragment: ViewPager2
    lateinit var cslScroll:CoordinatorScrollviewNew
    lateinit var ltLogin:LoginTipBottomSuctionView

    lateinit var layEmpty:ViewStub
    lateinit var llSearchScreen:LinearLayout

    /**
     * Measured height of the search row, used as the outer container's maximum scroll so the
     * header can scroll away by exactly that amount.
     */
    var tabHeight = 0

    /**
     * Unregistering here pairs with the registration in onViewCreated, so no events reach a
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clearCache()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Greenrobot EventBus calls methods named onEventMainThread on the main thread, so the view
     * model can be called directly here.
     */
    fun onEventMainThread(event: ChannelUpdateEvent) {
        viewModel.requestFastCondition(ChannelTabType.GUIDELINE, true)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard is needed because the view can be recreated while the fragment lives on, and
        // registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Views must be bound before the observer is attached, since the observer touches the
        // lateinit view fields.
        initView(view)
        initRegisterData(view)
        viewModel.requestFastCondition(ChannelTabType.GUIDELINE, true)
    }

    private fun initRegisterData(view: View) {
        // Observing with the view lifecycle stops delivery once the view is destroyed, so the
        // callbacks never reach views from an older view instance.
        viewModel.fastChannelLiveData.observe(this.viewLifecycleOwner) {
            if (it.isNullOrEmpty()) {
                // The ViewStub replaces itself when inflated. Setting it visible inflates it the
                // first time and shows the inflated layout afterwards.
                layEmpty.visibility = View.VISIBLE //添加到布局树
                cslScroll?.visibility = View.GONE
            }else{
                cslScroll?.visibility = View.VISIBLE
                val mDatas = ArrayList<ChannelItem>()
                val list: List<ChannelItem> = ArrayList<ChannelItem>(it.size)
                it.forEach { c: ScreenInnerOutData ->
                    (list as ArrayList<ChannelItem>).add(
                        ChannelItem(
                            id = c.value.hashCode().toString(),
                            name = c.name,
                            section = ChannelSection.MY,
                            icon = "",
                            subjectConditionsValue = c.value,
                            subjectConditionsKey = c.key
                        )
                    )
                }
                mDatas.addAll(list)
                // A fresh adapter is built on each emission, so the pages always match the latest
                // list.
                mAdapter = ChannelContentViewPagerAdapter(
                    this,
                    mDatas,
                    ChannelTabType.GUIDELINE.type
                )
                vpFragment.adapter = mAdapter
                // Tab titles are mapped from the same list in the same order, so tab index equals
                // page index.
                ltlTab.setViewPager2(vpFragment,
                    mDatas.map { it.name }
                )
                // The nested posts wait for layout, because reading the row height earlier would
                // return 0 and leave the header unable to scroll.
                view.post {
                    llSearchScreen.post {
                        tabHeight = llSearchScreen.height
                        cslScroll.setMaxScrollY(tabHeight)
                        cslScroll.setScrollEnabled(true)
                        // The pager takes the full root height so that once the header has
                        // scrolled up by tabHeight the pages fill the screen.
                        vpFragment.layoutParams.height = view.height
                    }
                }
                // Stored positions refer to the previous list, so they are dropped before the new
                // pages can register their own.
                enableScrollList.clear()
                ltLogin.setViewAdapter2(vpFragment)
                // Reapplies the scroll rule for the current selection, which after clearing
                // re-enables outer scrolling.
                setScrollEnable()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView(root: View) {
        val ivChannel = root.findViewById<View>(R.id.iv_channel)
        // Opens the navigation route through SecureTaskHelper.secureExecute, then records the
        // settings click.
        ivChannel.click {
            SecureTaskHelper.secureExecute(requireContext()){
                ("/search/channel/navigation").open()
            }
            trackClicked(
                "/BrireTecMall.ali_dr.channel_guideline",
                "/BrireTecMall.ali_dr.channel_guideline_depart_setting_clk",
                spm = "a2jk0e.channel_guideline.depart_setting.clk"
            ) {
                putAll(trackParams)
            }
        }

        // 一级导航Tab
        cslScroll = root.findViewById<CoordinatorScrollviewNew>(R.id.csl_scroll)
        val tabLayout: LlmSlidingTabLayout = root.findViewById(R.id.ltl_tab)
        tabLayout.apply {
            this.canViewPager2SmoothScroll(true)
            setScrollToCenter(true);
            setCustomTabView(R.layout.lay_ah_aic_search_tab_item, R.id.tv_tab_text)
            setSelectedAndNormalColors(
                tabLayout.resources.getColor(R.color.selected_text_color, null),
                tabLayout.resources.getColor(R.color.default_text_color, null)
            )
            setBackgroundColor(tabLayout.resources.getColor(android.R.color.transparent, null))
            setUseBold(true)
            setIndicatorColor(
                tabLayout.resources.getColor(R.color.colorLight, null),
                tabLayout.resources.getColor(R.color.colorPrimary, null)
            )
            setDividerColors(
                tabLayout.resources.getColor(R.color.selvodor_transparent, null)
            )
            setUnselectTextSizeDP(15)
            setSelectTextSizeDP(18)
            setSelectedIndicatorHeight(dp2px(3))
            setIndicatorRadius(UIUtils.dip2px(requireContext(), 4f))
            setIndicatorWidthPx(18f.dp2px())
            setBottomBorderColor(
                tabLayout.resources.getColor(R.color.selvodor_transparent, null)
            )

            // Tracks a tab click only after a first selection exists, then stores the position and
            // updates outer scrolling for the newly shown page.
            setOnPage2ChangeListener(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (selectFragmentPosition >= 0){
                        trackClicked(
                            "/BrireTecMall.ali_dr.channel_guideline",
                            "/BrireTecMall.ali_dr.channel_guideline_depart_clk",
                            spm = "a2jk0e.channel_guideline.depart.clk"
                        ) {
                            putAll(trackParams)
                        }
                    }
                    selectFragmentPosition = position
                    setScrollEnable()
                }
            })
            // Keeps the configured tab layout in the field used later by the observer to bind
            // pages.
            ltlTab = this
        }
        vpFragment = root.findViewById(R.id.vp_fragment)
        ltLogin = root.findViewById(R.id.lt_login)
        layEmpty = root.findViewById(R.id.lay_empty)
        llSearchScreen = root.findViewById(R.id.ll_search_screen)

        // Swiping is off, so pages change only through tab selection, which keeps
        // selectFragmentPosition in step with the pager.
        vpFragment.isUserInputEnabled = false
    }

    /**
     * Example: if position 2 was registered and the user selects tab 2, outer scrolling is turned
     * off; selecting tab 1 turns it back on.
     */
    private fun setScrollEnable() {
        if(enableScrollList.contains(selectFragmentPosition)) {
            cslScroll.setScrollEnabled(false)
        }else{
            cslScroll.setScrollEnabled(true)
        }
    }

    fun catchEnableScroll(position: Int) {
        enableScrollList.add(position)
        setScrollEnable()
    }

    /**
     * Passes the current selection along so the login tip view can relate the page's visibility
     * request to the page being shown.
     */
    fun setLoginTipChildView(position: Int, isShow:Boolean) {
        ltLogin.setChildViewVisibility(position, isShow, selectFragmentPosition)
    }

    /**
     * Called without an argument it hides the login tip.
     */
    fun setLoginTipVisibility(isShow:Boolean = false) {
        ltLogin.setLoginTipViewVisibility(isShow)
    }
}
