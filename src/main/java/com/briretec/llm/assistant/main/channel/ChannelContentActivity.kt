/*
 * Hosts a channel page with three tab pages in a ViewPager2 that cannot be swiped, so the page
 * changes only through the dropdown menu on the title or through the view model's current tab.
 * onCreate reads the channel extras and hands them to the view model, then builds the pages and
 * adapter, wires the views, and starts observing. Page selection reports the tab to the view model
 * and refreshes the search hint. The currentTabType observer updates the title, the pager position
 * and the menu highlight. Tapping the search bar opens the search input route with a
 * shared-element transition, carrying a search type derived from the current tab.
 */
package com.briretec.llm.assistant.main.channel

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.transition.Fade
import android.transition.TransitionInflater
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.channel.subpage.ChannelContentGuidelineFragment
import com.briretec.llm.assistant.main.channel.subpage.ChannelContentLiteratureFragment
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.subpage.SearchDrugsFragment
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.CatchKeyEnum
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.shadow.ShadowDrawable

@Route(path = "/search/channel")
class ChannelContentActivity : BaseActivity<ChannelContentRepository, ChannelContentViewModel>() {

    private lateinit var backButton: View
    private lateinit var channelTitleArea: LinearLayout
    private lateinit var channelTitle: TextView
    private lateinit var channelDropdown: View
    private lateinit var viewPager: ViewPager2
    private lateinit var searchContainer: View
    private lateinit var channelSearchHint: TextView

    /**
     * Created on the first tap on the title area and reused after that; it stays null until then.
     */
    private var channelMenuPopup: PopupWindow? = null
    /**
     * Falls back to an empty string when the launching intent has no such extra; the same holds
     * for channelName.
     */
    private var channelId: String = "";
    private var channelName: String = "";
    /**
     * The order of the pages must match the indexes ChannelTabType uses, because positions are
     * turned into tabs with fromIndex and tabs back into positions with index.
     */
    private val fragments = ArrayList<Fragment>()
    private lateinit var viewPagerAdapter: ChannelViewPagerAdapter

    override var isSetImmersive: Boolean = true

    /**
     * The order matters: initFragments must create viewPagerAdapter before initViewPager attaches
     * it, and observeViewModel comes last because its observer touches lateinit views that
     * initView assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = intent.getStringExtra("channelId") ?: ""
        channelName = intent.getStringExtra("channelName") ?: ""
        setContentView(R.layout.activity_channel_content)
        initChannel()
        initFragments()
        initView()
        observeViewModel()
    }

    override fun getViewModelClass(): Class<ChannelContentViewModel> {
        return ChannelContentViewModel::class.java
    }

    override fun isFragmentContainer(): Boolean {
        return true
    }

    /**
     * Must run before every other view setup, since those steps read these lateinit fields and
     * would throw if they were still unassigned.
     */
    private fun findViews() {
        backButton = findViewById(R.id.back_button)
        channelTitleArea = findViewById(R.id.channel_title_area)
        channelTitle = findViewById(R.id.channel_title)
        channelDropdown = findViewById(R.id.channel_dropdown)
        viewPager = findViewById(R.id.view_pager)
        searchContainer = findViewById(R.id.channel_search_container)
        channelSearchHint = findViewById(R.id.channel_search_hint)
    }

    private fun initView() {
        findViews()
        // Runs after findViews because the fade transitions exclude searchContainer by reference.
        setupWindowTransitions()
        initTitleBar()
        initSearchBar()
        initViewPager()
    }

    private fun initChannel() {
        viewModel.initChannel(channelId, channelName)
    }

    private fun initFragments() {
        val channelId = channelId ?: ""
        fragments.add(ChannelContentGuidelineFragment.newInstance(channelId))
        fragments.add(ChannelContentLiteratureFragment.newInstance(channelId));
        fragments.add(SearchDrugsFragment.newInstance())
        viewPagerAdapter = ChannelViewPagerAdapter(this, fragments)
    }

    private fun initTitleBar() {
        backButton.click { finish() }
        channelTitleArea.click { showChannelMenuPopup() }
    }

    private fun initSearchBar() {
        // The click is tracked even when openSearchInput returns early. The tab reported comes
        // from the pager position, not from the view model.
        searchContainer.click {
            openSearchInput()
            trackClicked(
                "/BrireTecMall.ali_dr.channel",
                "/BrireTecMall.ali_dr.channel_input_clk",
                spm = "a2jk0e.channel.input.clk"
            ) {
                putAll(getPageTrackParams())
                put("tab", ChannelTabType.fromIndex(viewPager.currentItem).toSearchType().subName)
            }
        }
    }

    private fun openSearchInput() {
        // When the helper reports that it showed its own prompt, the search page is not opened.
        if (UserSelectHelper.checkAndShow()) {
            return
        }
        val transitionName = getString(R.string.transition_channel_search_bar)
        // The destination activity must use the same transition name so that the search bar
        // animates into its counterpart.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            searchContainer,
            transitionName
        )
        // Uses LITERATURE while the view model has not yet emitted a tab.
        val searchType = viewModel.currentTabType.value?.toSearchType() ?: SearchType.LITERATURE
        ARouter.getInstance()
            .build("/search/channel/input")
            .withString("extra_search_type", searchType.type)
            .withString("source", "channel_${searchType.subName}")
            .withOptionsCompat(options)
            .navigation(this)
    }

    private fun initViewPager() {
        viewPager.adapter = viewPagerAdapter
        // Without this, a swipe could change the page without going through switchChannel.
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Also fires for programmatic setCurrentItem calls. switchTab updates the view model,
            // and its observer then finds the pager already on that index and does not set it
            // again.
            override fun onPageSelected(position: Int) {
                val type = ChannelTabType.fromIndex(position)
                viewModel.switchTab(type)
                when (type) {
                    ChannelTabType.LITERATURE -> {
                        // Each branch shows the cached hint for its tab, or a fixed fallback text
                        // when the cache gives null or blank. Any other tab type leaves the hint
                        // unchanged.
                        val hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_PAPER.value)
                        channelSearchHint.text = if (hint.isNullOrBlank()) "海量医学文献任意搜..." else hint
                    }
                    ChannelTabType.GUIDELINE -> {
                        val hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_GUIDE.value)
                        channelSearchHint.text = if (hint.isNullOrBlank()) "权威医学指南任意搜..." else hint
                    }
                    ChannelTabType.DRUG -> {
                        val hint = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.SEARCH_DRUG.value)
                        channelSearchHint.text = if (hint.isNullOrBlank()) "权威药品说明书任意搜..." else hint
                    }
                    else -> {}
                }
            }
        })
    }

    private fun showChannelMenuPopup() {
        if (channelMenuPopup == null) {
            val menuView = LayoutInflater.from(this).inflate(R.layout.popup_channel_menu, null)
            ShadowDrawable.setShadowDrawable(
                menuView,
                resources.getColor(R.color.token_bg_elevated),
                dp2px(8),
                resources.getColor(R.color.token_shadow),
                dp2px(6),
                0,
                0
            )
            // Making the popup focusable and outside-touchable, with a non-null transparent
            // background, lets a tap outside the popup dismiss it.
            val popup = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popup.isOutsideTouchable = true
            popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            channelMenuPopup = popup
            val literature = menuView.findViewById<TextView>(R.id.menu_literature)
            val guideline = menuView.findViewById<TextView>(R.id.menu_guideline)
            val drug = menuView.findViewById<TextView>(R.id.menu_drug)
            literature.text = ChannelTabType.LITERATURE.menuText
            guideline.text = ChannelTabType.GUIDELINE.menuText
            drug.text = ChannelTabType.DRUG.menuText
            literature.click { switchChannel(ChannelTabType.LITERATURE) }
            guideline.click { switchChannel(ChannelTabType.GUIDELINE) }
            drug.click { switchChannel(ChannelTabType.DRUG) }
        }
        // Needed on the first showing, because the observer's updateMenuSelection does nothing
        // until the popup exists.
        updateMenuSelection(viewModel.currentTabType.value)
        // Posting defers the measurement until the title area has been laid out, so its width is
        // not zero.
        channelTitleArea.post {
            val popup = channelMenuPopup ?: return@post
            val contentWidth = getPopupContentWidth()
            // Centers the popup under the title. For example, a 300 px title area and a 200 px
            // popup give an offset of 50. A popup wider than the title gives a negative offset,
            // which shifts it left.
            val offsetX = (channelTitleArea.width - contentWidth) / 2
            PopupWindowCompat.showAsDropDown(
                popup,
                channelTitleArea,
                offsetX,
                0,
                Gravity.START
            )
        }
    }

    private fun dismissChannelMenuPopup() {
        channelMenuPopup?.dismiss()
    }

    private fun switchChannel(target: ChannelTabType) {
        val currentType = ChannelTabType.fromIndex(viewPager.currentItem)
        // Tracking happens only when the target differs from the current tab. The pager is still
        // set and the popup is still dismissed either way.
        if (currentType.index != target.index) {
            trackClicked(
                "/BrireTecMall.ali_dr.channel",
                "/BrireTecMall.ali_dr.channel_switch_clk",
                spm = "a2jk0e.channel.switch.clk"
            ) {
                putAll(getPageTrackParams())
                put("tab", currentType.toSearchType().subName)
                put("target", target.toSearchType().subName)
            }
        }
        // Passing false jumps straight to the page without scrolling through the page in between.
        // onPageSelected then propagates the change to the view model.
        viewPager.setCurrentItem(target.index, false)
        dismissChannelMenuPopup()
    }

    private fun updateMenuSelection(selectedType: ChannelTabType?) {
        // Does nothing before the popup has been created.
        val menuView = channelMenuPopup?.contentView ?: return
        val literature = menuView.findViewById<TextView>(R.id.menu_literature)
        val guideline = menuView.findViewById<TextView>(R.id.menu_guideline)
        val drug = menuView.findViewById<TextView>(R.id.menu_drug)
        updateMenuTextState(literature, selectedType == ChannelTabType.LITERATURE)
        updateMenuTextState(guideline, selectedType == ChannelTabType.GUIDELINE)
        updateMenuTextState(drug, selectedType == ChannelTabType.DRUG)
    }

    private fun updateMenuTextState(textView: TextView, isSelected: Boolean) {
        textView.isSelected = isSelected
        textView.setTypeface(
            if (isSelected) android.graphics.Typeface.DEFAULT_BOLD else android.graphics.Typeface.DEFAULT
        )
    }

    /**
     * Returns 0 when there is no popup. The content is measured only while its measured width is
     * still 0, bounded by the screen width with unconstrained height. Later calls reuse that
     * width.
     */
    private fun getPopupContentWidth(): Int {
        val contentView = channelMenuPopup?.contentView ?: return 0
        if (contentView.measuredWidth == 0) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(
                DisplayMetrics.getwidthPixels(resources.displayMetrics),
                View.MeasureSpec.AT_MOST
            )
            val heightSpec = View.MeasureSpec.UNSPECIFIED
            contentView.measure(widthSpec, heightSpec)
        }
        return contentView.measuredWidth
    }

    private fun observeViewModel() {
        // The single place where the title text follows the tab. It also keeps the pager and the
        // menu highlight in step with tab changes that come from the view model.
        viewModel.currentTabType.observe(this) { type ->
            channelTitle.text = type.title
            // This guard stops the observer and onPageSelected from setting the same page back and
            // forth.
            if (viewPager.currentItem != type.index) {
                viewPager.setCurrentItem(type.index, false)
            }
            updateMenuSelection(type)
        }
    }

    /**
     * One shared-element transition serves all four directions. The fades exclude the system bar
     * backgrounds and the search bar, so the search bar moves only as the shared element instead
     * of fading with the rest of the window.
     */
    private fun setupWindowTransitions() {
        val sharedElementTransition = TransitionInflater.from(this)
            .inflateTransition(R.transition.transition_channel_search_shared)
        window.sharedElementEnterTransition = sharedElementTransition
        window.sharedElementExitTransition = sharedElementTransition
        window.sharedElementReturnTransition = sharedElementTransition
        window.sharedElementReenterTransition = sharedElementTransition
        val exitFade = Fade(Fade.MODE_OUT).apply {
            // Duration in milliseconds; the reenter fade uses the same value so that leaving and
            // returning look symmetric.
            duration = 300
            excludeTarget(android.R.id.statusBarBackground, true)
            excludeTarget(android.R.id.navigationBarBackground, true)
            excludeTarget(searchContainer, true)
        }
        window.exitTransition = exitFade
        val reenterFade = Fade(Fade.MODE_IN).apply {
            duration = 300
            excludeTarget(android.R.id.statusBarBackground, true)
            excludeTarget(android.R.id.navigationBarBackground, true)
            excludeTarget(searchContainer, true)
        }
        window.reenterTransition = reenterFade
    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    private fun animateContentFadeOverlay() {
    }

    private fun resetContentFadeOverlay() {
    }
}
