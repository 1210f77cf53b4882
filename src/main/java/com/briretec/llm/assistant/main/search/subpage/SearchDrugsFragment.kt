/*
 * Shows a two-tab drug browser. Once the view exists, it shows a loading state and asks the view
 * model for the drug knowledge root. When the root list arrives, it builds one
 * SearchDrugsItemFragment per category, places them in a ViewPager and binds the sliding tab strip
 * to that pager. initView must run before initData, because the observer reads the lateinit fields
 * vpList and ltlTab.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.SearchDrugAndDiseasesInData
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesRepository
import com.briretec.llm.assistant.main.search.SearchDrugsAndDiseasesViewModel
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getThemedContext
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.llm.assistant.view.LlmSlidingTabLayout

class SearchDrugsFragment : BaseFragment<SearchDrugsAndDiseasesRepository, SearchDrugsAndDiseasesViewModel>() {

    private lateinit var vpList: ViewPager
    private lateinit var ltlTab: LlmSlidingTabLayout

    companion object {
        @JvmStatic
        fun newInstance(): SearchDrugsFragment {
            return SearchDrugsFragment()
        }
    }

    override val layoutId: Int = R.layout.fragment_search_drugs

    override val viewModelClass: Class<SearchDrugsAndDiseasesViewModel> = SearchDrugsAndDiseasesViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The order of steps matters: views are looked up first, then the observer is attached to the
     * view lifecycle, then the loading state is shown, and only after that is the root request
     * sent.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
        showLoading(view)
        viewModel.getDrugAndDiseasesRoot(mSearchDrugAndDiseasesInData)
    }

    private val WESTERN_DRUG_NAME = "西药"
    private val ZHONG_CHENG_DRUG_NAME = "中成药"
    private val TYPE = "drug"
    private val ROOT_API_NAME = "mtop.briretec.doctor.llm.search.knowledge.root"
    /**
     * Tab titles in the same order as the two pages built in initData; getPageTitle indexes this
     * array by page position, so it needs at least as many entries as there are pages.
     */
    private val mTitles = arrayOf("西药", "中成药")


    /**
     * Built on first access and kept for the life of this fragment instance, so a recreated view
     * resends the same request object, with TYPE as its type and API_NAME set to ROOT_API_NAME.
     */
    private val mSearchDrugAndDiseasesInData by lazy {
        SearchDrugAndDiseasesInData(TYPE).apply {
            API_NAME = ROOT_API_NAME
        }
    }

    private fun initData() {
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; each emission
        // replaces the adapter and creates fresh page fragments.
        viewModel.drugAndDiseasesListData.observe(viewLifecycleOwner) {it ->
            this@SearchDrugsFragment.dismissLoading()
            this@SearchDrugsFragment.vpList.run {
                adapter = ItemFragmentPager(
                    ArrayList<Fragment>().apply {
                        // Each page gets the children of the root node whose nodeName equals its
                        // category name, serialized to JSON; if no node matches or its children
                        // are null, the page receives "[]" instead, along with the view model's
                        // current errMsg.
                        add(SearchDrugsItemFragment.newInstance(
                            WESTERN_DRUG_NAME,
                            it.firstOrNull { it.nodeName == WESTERN_DRUG_NAME }?.children?.toJsonString() ?: "[]",
                            viewModel.errMsg
                        ))
                        add(SearchDrugsItemFragment.newInstance(
                            ZHONG_CHENG_DRUG_NAME,
                            it.firstOrNull { it.nodeName == ZHONG_CHENG_DRUG_NAME }?.children?.toJsonString() ?: "[]",
                            viewModel.errMsg
                        ))
                    },
                    mTitles,
                    childFragmentManager
                )
                // Bound after the new adapter is set, so the tab strip reads the current page
                // count and titles.
                this@SearchDrugsFragment.ltlTab.setViewPager(this)
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt fragments with titles taken by position; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while the other
     * pages are held at STARTED.
     */
    class ItemFragmentPager(
        val mFragment: List<Fragment>,
        val mTitles: Array<String>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return mFragment.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragment.get(position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }
    }

    /**
     * Requires API 23 because Resources.getColor(int, Theme) is called below.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initView(view: View) {
        vpList = view.findViewById(R.id.vp_list)
        ltlTab = view.findViewById<LlmSlidingTabLayout>(R.id.ltl_tab).apply {
            setCustomTabView(R.layout.lay_ah_aic_tab_item, R.id.tv_tab_text)
            // Colors are resolved by name at runtime through getIdentifier against this package;
            // an unknown name yields 0, and ContextCompat.getColor then throws
            // Resources.NotFoundException.
            setSelectedAndNormalColors(
                ContextCompat.getColor(this@SearchDrugsFragment.getThemedContext(), this@SearchDrugsFragment.requireContext().resources.getIdentifier("token_text_primary",
                    "color", this@SearchDrugsFragment.requireContext().packageName)),
                ContextCompat.getColor(this@SearchDrugsFragment.getThemedContext(), this@SearchDrugsFragment.requireContext().resources.getIdentifier("token_text_secondary", "color",
                    this@SearchDrugsFragment.requireContext().packageName)))
            setShapeCornerDP(15f)
            setSelectedAndNormalBackColors(
                ContextCompat.getColor(this@SearchDrugsFragment.getThemedContext(), this@SearchDrugsFragment.requireContext().resources.getIdentifier("token_bg", "color",
                    this@SearchDrugsFragment.requireContext().packageName)),
                ContextCompat.getColor(this@SearchDrugsFragment.getThemedContext(), this@SearchDrugsFragment.requireContext().resources.getIdentifier("token_bg_subtle", "color",
                    this@SearchDrugsFragment.requireContext().packageName)))
            setBackgroundColor(resources.getColor(android.R.color.transparent, null))
            setUseBold(true)
            setIndicatorColor(resources.getColor(R.color.colorLight, null), resources.getColor(R.color.colorPrimary, null))
            setDividerColors(*intArrayOf(resources.getColor(R.color.selvodor_transparent, null)))
            setUnselectTextSizeDP(15)
            setSelectTextSizeDP(18)
            setSelectedIndicatorHeight(12)
            setIndicatorRadius(6)
            // The indicator width is passed in pixels, so 13 is first converted with dp2px.
            setIndicatorWidthPx(13.dp2px().toFloat())
            setBottomBorderColor(resources.getColor(R.color.selvodor_transparent, null))
        }
    }
}
