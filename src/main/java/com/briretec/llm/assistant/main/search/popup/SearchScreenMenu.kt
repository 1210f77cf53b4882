/*
 * Builds a row of filter tabs, each paired with an adapter, and opens one shared popup under the
 * row for whichever tab is tapped. The popup shows that tab's adapter. setData fills parallel
 * lists indexed by tab position: views, labels, arrow icons, names and adapters. Click handlers
 * and the popup callbacks read those lists and the fields tabIndex and mPopup when they run.
 * setData must run before setAdapter, getAdapter or updateTabName, because the lists stay empty
 * until then.
 */
package com.briretec.llm.assistant.main.search.popup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter
import com.briretec.llm.assistant.main.views.basebusiness.BaseScreenBusinessPopup

/**
 * A label is drawn in the brand colour when its adapter reports a choice or its tab is open, and
 * in the secondary text colour otherwise.
 */
class SearchScreenMenu : FrameLayout {

    /**
     * Holds the tab items and the spacers between them. setData replaces its children on every
     * call.
     */
    private var mLay: LinearLayout
    private val mTextViewList = ArrayList<TextView>()
    private val mImageViewList = ArrayList<IconFont>()
    /**
     * Whole inflated tab item per tab. Its index matches the label, icon and adapter lists.
     */
    private val mViewList = ArrayList<View>()
    private val tabNameList = ArrayList<String>()
    /**
     * Receives the popup's confirmed result and the index of the tab that was open.
     */
    private var sureClickMethod: ((Any?, Int) -> Unit)? = null
    private var cancelClickMethod: ((Int) -> Unit)? = null
    private var tabItemClickMethod: ((Int) -> Unit)? = null
    private val mAdapterList = ArrayList<BaseDialogOrPopupAdapter>()
    /**
     * Non-null only while a popup is showing. The dismiss listener sets it back to null.
     */
    private var mPopup: BaseScreenBusinessPopup<Any>? = null
    /**
     * Index of the tab whose popup is open, or -1 when none is open.
     */
    private var tabIndex = -1

    /**
     * The setters return this so they can be chained. Handlers read these fields when clicked, so
     * setters may run before or after setData.
     */
    fun setTabItemClick(tabItemClick: ((Int) -> Unit)): SearchScreenMenu {
        tabItemClickMethod = tabItemClick
        return this
    }

    fun setSureClick(sureClick: ((Any?, Int) -> Unit)): SearchScreenMenu {
        sureClickMethod = sureClick
        return this
    }

    fun setCancelClick(cancelClick: ((Int) -> Unit)): SearchScreenMenu {
        cancelClickMethod = cancelClick
        return this
    }

    /**
     * There is no Context-only constructor, so the view needs an AttributeSet, as when inflated
     * from XML.
     */
    constructor(context: Context, attr: AttributeSet) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    ) {
        // Inflated with a null root, so the layout's root params are dropped and FrameLayout's
        // defaults apply when it is added.
        mLay = LayoutInflater.from(context)
            .inflate(R.layout.lay_search_screen_menu_tab, null) as LinearLayout
        addView(mLay)
    }

    /**
     * 修改pop的adapter数据源
     */
    fun setAdapter(index: Int, adapter: BaseDialogOrPopupAdapter): SearchScreenMenu {
        // The index must already exist from setData, or the list throws. This does not recolour
        // the tab or refresh an open popup.
        mAdapterList[index] = adapter
        return this
    }

    /**
     * 获取pop的adapter
     */
    fun getAdapter(index: Int): BaseDialogOrPopupAdapter {
        return mAdapterList[index]
    }

    fun setData(tabList: ArrayList<String>, adapterList: List<BaseDialogOrPopupAdapter>) {
        // The size check runs before anything is cleared, so a mismatch leaves the previous tabs
        // intact.
        if (tabList.size != adapterList.size) {
            throw RuntimeException("tabList的数据大小和adapterList数据大小不一致")
        }
        // All lists and child views are cleared so that calling setData again rebuilds the tabs
        // from scratch.
        mImageViewList.clear()
        mTextViewList.clear()
        mViewList.clear()
        tabNameList.clear()
        mAdapterList.clear()
        mLay.removeAllViews()

        for (item in tabList) {
            tabNameList.add(item)
        }
        for (item in adapterList) {
            mAdapterList.add(item)
        }

        //添加视图
        tabNameList.forEachIndexed { index, s ->
            val tabItem =
                LayoutInflater.from(context).inflate(R.layout.lay_search_screen_tab_item, null)
            mViewList.add(tabItem)

            val iconItem = tabItem.findViewById<IconFont>(R.id.iv_tag)
            mImageViewList.add(iconItem)

            val tabTextView = tabItem.findViewById<TextView>(R.id.tv_tab)
            tabTextView.text = s
            mTextViewList.add(tabTextView)

            mLay.addView(tabItem)
            // Spacers go only between tabs: three tabs get two spacers. Each has weight 1 and
            // width 0, so free width is shared evenly between the gaps.
            if (index < tabNameList.size - 1) {
                val dashLineView = View(context)
                mLay.addView(dashLineView)
                // The cast works only because addView has already given the spacer LinearLayout
                // params.
                val layoutParams = dashLineView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = 0
                layoutParams.height = 1
                layoutParams.weight = 1f
            }
            // Initial state: the arrow points down, and the tab is coloured by whether its adapter
            // already holds a choice.
            if (!mAdapterList[index].isHasChoice()) {
                // The secondary colour is resolved by resource name at runtime, while the brand
                // colour comes from a compile-time id.
                val color = ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier(
                        "token_text_secondary",
                        "color",
                        context.packageName
                    )
                )
                mTextViewList[index].setTextColor(color)
                mImageViewList[index].setText(R.string.ah_aic_iconfont_channel_switch)
                mImageViewList[index].setTextColor(color)
                mImageViewList[index].rotation = 0f
            } else {
                mTextViewList[index].setTextColor(tokenBrandColor())
                mImageViewList[index].setText(R.string.ah_aic_iconfont_channel_switch)
                mImageViewList[index].setTextColor(tokenBrandColor())
                mImageViewList[index].rotation = 0f
            }
        }

        mViewList.forEachIndexed { index, view ->
            view.setOnClickListener {
                // 再次点击当前tab则关闭弹窗
                if (index == tabIndex) {
                    mPopup?.dismiss()
                    return@setOnClickListener
                }
                // Set before showView so the popup's sure and cancel callbacks report this tab.
                tabIndex = index
                tabItemClickMethod?.invoke(index)
                showView(it, mAdapterList[index])
                // Repaint every tab. The tapped one is brand-coloured with its arrow turned 180
                // degrees. The others fall back to their choice state with the arrow at 0.
                for (i in mTextViewList.indices) {
                    if (i == index) {
                        mTextViewList[i].setTextColor(tokenBrandColor())
                        mImageViewList[i].setText(R.string.ah_aic_iconfont_channel_switch)
                        mImageViewList[i].setTextColor(tokenBrandColor())
                        mImageViewList[i].rotation = 180f
                    } else if (!mAdapterList[i].isHasChoice()) {
                        mTextViewList[i].setTextColor(
                            ContextCompat.getColor(
                                context,
                                context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    context.packageName
                                )
                            )
                        )
                        mImageViewList[i].setText(R.string.ah_aic_iconfont_channel_switch)
                        mImageViewList[i].setTextColor(
                            ContextCompat.getColor(
                                context,
                                context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    context.packageName
                                )
                            )
                        )
                        mImageViewList[i].rotation = 0f
                    } else {
                        mTextViewList[i].setTextColor(tokenBrandColor())
                        mImageViewList[i].setText(R.string.ah_aic_iconfont_channel_switch)
                        mImageViewList[i].setTextColor(tokenBrandColor())
                        mImageViewList[i].rotation = 0f
                    }
                }
            }
        }
    }

    private fun showView(
        rootView: View,
        adapter: BaseDialogOrPopupAdapter
    ) {
        //控制为同一个pop
        if (mPopup == null) {
            mPopup = BaseScreenBusinessPopup<Any>(context)
            mPopup!!.setAdapter(adapter)
                .setDismissListener {
                    // On dismiss every tab returns to its resting colour and arrow. Clearing
                    // tabIndex and mPopup makes the next tap build a fresh popup.
                    for (i in mTextViewList.indices) {
                        if (!mAdapterList[i].isHasChoice()) {
                            val color = ContextCompat.getColor(
                                context,
                                context.resources.getIdentifier(
                                    "token_text_secondary",
                                    "color",
                                    context.packageName
                                )
                            )
                            mTextViewList[i].setTextColor(color)
                            mImageViewList[i].setText(R.string.ah_aic_iconfont_channel_switch)
                            mImageViewList[i].setTextColor(color)
                            mImageViewList[i].rotation = 0f
                        } else {
                            mTextViewList[i].setTextColor(tokenBrandColor())
                            mImageViewList[i].setText(R.string.ah_aic_iconfont_channel_switch)
                            mImageViewList[i].setTextColor(tokenBrandColor())
                            mImageViewList[i].rotation = 0f
                        }
                    }

                    tabIndex = -1
                    mPopup = null
                }
                .setIsShowBottom(adapter.isShowBottom())
                .setSureClick {
                    // The caller sees the result first, then it is stored in the open tab's
                    // adapter. A null result is stored as an empty list.
                    sureClickMethod?.let { it1 -> it1(it, tabIndex) }
                    mAdapterList[tabIndex].setRealSelect(it ?: emptyList())
                }
                .setCancelClick {
                    // Reports which tab's popup was cancelled.
                    cancelClickMethod?.let { it1 -> it1(tabIndex) }
                }.show(rootView, 0)
        } else {
            mPopup!!.setNewAdapter(adapter).setIsShowBottom(adapter.isShowBottom())
        }
    }

    /**
     * The parameter shadows the field tabIndex. This renames one label in place without rebuilding
     * the tabs.
     */
    fun updateTabName(tabName: String, tabIndex: Int) {
        tabNameList[tabIndex] = tabName
        mTextViewList[tabIndex].text = tabName
    }

    /**
     * Closes the popup only if one is showing. Otherwise it does nothing.
     */
    fun dismiss() {
        if (mPopup != null) {
            mPopup!!.dismiss()
        }
    }

    private fun tokenBrandColor(): Int {
        return ContextCompat.getColor(
            context,
            R.color.token_brand
        )
    }
}
