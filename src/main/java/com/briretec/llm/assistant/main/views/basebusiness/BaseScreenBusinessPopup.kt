/*
 * Shows a popup of filter views, one per item of a BaseDialogOrPopupAdapter, with optional reset
 * and confirm buttons at the bottom. The setters store the adapter's views, the callbacks and the
 * bottom flag, and each returns this so calls can be chained. The popup is created lazily on first
 * use of mPopup. Its build callback finds the layout's views, adds the stored item views and wires
 * the buttons from the current state. Until that callback has run, the view fields are null, so
 * setNewAdapter and setIsShowBottom then only change the stored state.
 */
package com.briretec.llm.assistant.main.views.basebusiness

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.base.BasePopupWindow

class BaseScreenBusinessPopup<T>(context: Context){
    /**
     * 是否显示底部筛选和取消按钮
     */
    private var isShowBottom: Boolean = true
    private var mDismissListenerMethod: (() -> Unit)? = null
    private var mAdapter: BaseDialogOrPopupAdapter? = null
    /**
     * Item views made by the adapter, kept here so the build callback can add them to the
     * container later.
     */
    private val mViewList = ArrayList<View>()
    private var llAddLay: LinearLayout? = null
    private var llBottom: LinearLayout? = null
    private var tvReset: TextView? = null
    private var tvSure: TextView? = null

    /**
     * 自定义取消
     */
    protected var cancelClickMethod: (() -> Unit)? = null

    /**
     * 自定义确定
     */
    protected var sureClickMethod: ((selectData: List<T>?) -> Unit)? = null

    /**
     * Lazy, so nothing is created until show, dismiss or the setIsShowBottom button handlers first
     * read this property.
     */
    private val mPopup: BasePopupWindow by lazy {
        BasePopupWindow(context, R.layout.jk_lay_search_screen_top_one_layer)
                .setBuildMethod { popupWindow, view ->
                    val llRoot = view.findViewById<LinearLayout>(R.id.ll_root)


                    llAddLay = view.findViewById(R.id.ll_add_lay)
                    llBottom = view.findViewById(R.id.ll_bottom)
                    tvReset = view.findViewById(R.id.tv_reset)
                    tvSure = view.findViewById(R.id.tv_sure)

                    // mutate gives this view its own drawable state, so setting alpha to 100 of
                    // 255 does not change other views that share the same background.
                    llRoot.getBackground().mutate().setAlpha(100)

                    for (v in mViewList) {
                        llAddLay?.addView(v)
                    }

                    if (isShowBottom) {
                        llBottom?.visibility = View.VISIBLE
                        tvReset?.setOnClickListener{
                            mAdapter?.clearSelectData()
                            cancelClickMethod?.invoke()
                        }

                        tvSure?.setOnClickListener{
                            // The as? cast gives null when there is no adapter or selectData does
                            // not return a List; because of erasure, element types are not
                            // checked.
                            sureClickMethod?.invoke(mAdapter?.selectData() as? List<T>)
                            popupWindow.dismiss()
                        }
                    }else{
                        llBottom?.visibility = View.GONE
                    }

                    // The popup height is MATCH_PARENT, so a tap on the root outside the child
                    // views closes it.
                    llRoot.setOnClickListener {
                        popupWindow.dismiss()
                    }
                    popupWindow.setOnDismissListener {
                        mDismissListenerMethod?.invoke()
                    }
                }
                .setViewFocusable(false)
                .setViewHeight(ViewGroup.LayoutParams.MATCH_PARENT)

    }
    fun setAdapter(adapter: BaseDialogOrPopupAdapter): BaseScreenBusinessPopup<T> {
        // A second call throws, so a later adapter has to go through setNewAdapter, which replaces
        // it.
        if (this.mAdapter == null) {
            this.mAdapter = adapter
        }else{
            throw RuntimeException("已经设置了adapter")
        }
        // Builds one view for each index from 0 to getItemCount() minus 1; a count of zero adds
        // nothing.
        for (i in 0 ..< adapter.getItemCount()) {
            mViewList.add(adapter.bingView(i))
        }
        return this
    }

    /**
     * 重新设置所有的View
     */
    fun setNewAdapter(adapter: BaseDialogOrPopupAdapter): BaseScreenBusinessPopup<T> {
        this.mAdapter = adapter
        mViewList.clear()
        for (i in 0 ..< adapter.getItemCount()) {
            mViewList.add(adapter.bingView(i))
        }
       // llAddLay is set only after the build callback has run, so old children are swapped out
       // only once the popup exists.
       llAddLay?.let {
           it.removeAllViews()
           for (v in mViewList) {
               llAddLay?.addView(v)
           }
       }
        return this
    }

    fun setCancelClick(cancelClick: () -> Unit): BaseScreenBusinessPopup<T> {
        this.cancelClickMethod = cancelClick
        return this
    }

    fun setSureClick(sureClick: (selectData: List<T>?) -> Unit): BaseScreenBusinessPopup<T> {
        this.sureClickMethod = sureClick
        return this
    }

    fun setDismissListener(dismissListenerMethod: () -> Unit): BaseScreenBusinessPopup<T> {
        this.mDismissListenerMethod = dismissListenerMethod
        return this
    }

    /**
     * 设置是否显示底部筛选和取消按钮
     */
    fun setIsShowBottom(isShow: Boolean): BaseScreenBusinessPopup<T> {
        isShowBottom = isShow
        // Before the popup is built, llBottom is null and only the flag is stored; the build
        // callback reads it later.
        llBottom?.let {
            if (isShow) {
                it.visibility = View.VISIBLE
                tvReset?.setOnClickListener{
                    mAdapter?.clearSelectData()
                    cancelClickMethod?.invoke()
                    mPopup.dismiss()
                }

                tvSure?.setOnClickListener{
                    sureClickMethod?.invoke(mAdapter?.selectData() as? List<T>)
                    mPopup.dismiss()
                }
            }else{
                llBottom?.visibility = View.GONE
            }
        }
        return this
    }

    fun dismiss(){
        mPopup.dismiss()
    }

    /**
     * y defaults to 0 and is passed with the anchor view to showCenterHorizontal.
     */
    fun show(view: View, y: Int = 0) {
        mPopup.showCenterHorizontal(view, y)
    }
}
