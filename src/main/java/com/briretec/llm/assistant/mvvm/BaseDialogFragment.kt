/*
 * Base dialog fragment that pairs a layout with a BaseViewModel created lazily on first access,
 * using the fragment as the scope and the application-wide factory; the view model then receives
 * each lifecycle callback. The fragment stays registered with PreLoadCenter from onCreate until
 * onDestroy. Dialogs are built on a context wrapped by ThemeManager. Page analytics go to
 * UTAnalytics on resume and pause only when pageName is non-empty, and by default it is empty.
 */
package com.briretec.llm.assistant.mvvm

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.preload.PreLoadCenter
import com.taobao.selvodor.statistics.JKSpmUtil
import com.ut.mini.UTAnalytics

/**
 * 这是一个具备业务无关基础MVVM架构
 */
abstract class BaseDialogFragment<R : BaseRepository, VM : BaseViewModel<R>> : DialogFragment() {

    open val trackParams = mutableMapOf<String, String?>()
    abstract fun getLayoutId(): Int
    abstract fun getViewModelClass(): Class<VM>

    open fun pageName(): String = ""

    open fun spmB(): String = this.javaClass.simpleName

    /**
     * First read in onCreate, so the view model exists before any later lifecycle callback
     * forwards to it.
     */
    val viewModel: VM by lazy {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(AppGlobals.application)
        ViewModelProvider(this, factory).get(getViewModelClass())
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreLoadCenter.registerPager(this)
        viewModel.onCreate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themedContext = ThemeManager.wrapThemedContext(requireContext())
        // The dialog is built on the context that ThemeManager returns, with the fragment's theme
        // resource.
        return Dialog(themedContext, theme)
    }

    override fun onDestroy() {
        super.onDestroy()
        PreLoadCenter.unRegisterPaper(this)
        viewModel.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        val pageName = pageName()
        // The default empty pageName skips tracking altogether, so only subclasses that override
        // it report page events.
        if (!TextUtils.isEmpty(pageName)) {
            UTAnalytics.getInstance().defaultTracker.pageAppearDonotSkip(activity)
            UTAnalytics.getInstance().defaultTracker.updatePageName(activity, pageName)
            val spmB = spmB()
            // As in BaseActivity, spm-cnt is rebuilt from spmB on every resume and then passed to
            // the next page as spm-url.
            trackParams["spm-cnt"] = JKSpmUtil.createSpmCnt(spmB)
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(mutableMapOf("spm-url" to trackParams["spm-cnt"]))
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel?.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.onStop()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        if (!TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.pageDisAppear(activity)
        }
    }

}
