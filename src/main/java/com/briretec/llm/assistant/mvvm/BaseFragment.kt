/*
 * Base fragment that inflates its layout through a theme-wrapped inflater and forwards each
 * lifecycle callback to a lazily created view model. It registers with PreLoadCenter in onCreate
 * and unregisters in onDestroy. When pageName() is non-empty, onResume reports the page appearing
 * to UTAnalytics and onPause reports it disappearing, both sending trackParams. onResume writes
 * spm-cnt into trackParams before sending it, then hands that value to the next page as spm-url.
 */
package com.briretec.llm.assistant.mvvm

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.briretec.client.base.AHBaseFragment
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.preload.PreLoadCenter
import com.taobao.selvodor.statistics.JKSpmUtil
import com.ut.mini.UTAnalytics

abstract class BaseFragment<R: BaseRepository, VM: BaseViewModel<R>> : AHBaseFragment() {

    abstract val layoutId:Int
    /**
     * Gets "source" from the activity intent in onCreate and "spm-cnt" in onResume; sent as page
     * properties on resume and pause.
     */
    open val trackParams: MutableMap<String, String> = mutableMapOf()
    abstract val viewModelClass: Class<VM>
    /**
     * A non-blank key returns a separate instance of the same class under the same owner; null or
     * blank uses the default per-class entry.
     */
    open val viewModelKey: String? = null
    /**
     * Overriding this with the host activity makes fragments under that activity share one view
     * model instance.
     */
    open val viewModelOwner: ViewModelStoreOwner get() = this

    override fun isSkipUt(): Boolean {
        return true
    }

    /**
     * Built once per fragment with the application-wide AndroidViewModelFactory; first touched in
     * onCreate at the latest.
     */
    val viewModel: VM by lazy {
        val vm = ViewModelProvider(
            viewModelOwner, ViewModelProvider.AndroidViewModelFactory.getInstance(AppGlobals.application))
        val vmKey = viewModelKey
        if (vmKey != null && vmKey.isNotBlank()) {
            vm.get(vmKey, viewModelClass)
        } else {
            vm.get(viewModelClass)
        }
    }

    /**
     * An empty name turns off all UTAnalytics page reporting in onResume and onPause.
     */
    open fun pageName(): String{
        return  ""
    }

    /**
     * Passed to JKSpmUtil.createSpmCnt to build the spm-cnt value.
     */
    open fun spmB(): String = javaClass.simpleName

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logNight("onCreate")
        PreLoadCenter.registerPager(this)
        // This first access of viewModel creates it, then registers it with PreLoadCenter and
        // marks its page as shown.
        viewModel.onCreate()

        val source = activity?.intent?.getStringExtra("source")
        // A null or empty extra leaves any existing "source" entry unchanged.
        source?.let { if (it.isNotEmpty()) trackParams["source"] = it }
    }

    private fun logNight(stage: String) {
        // Diagnostic reads of the theme state; the results are not used
        nightLabel()
        this.activity?.resources?.configuration?.let {nightLabel(it)}
        this.activity?.applicationContext?.resources?.configuration?.let {nightLabel(it)}
        ThemeManager.getSystemNightLabel()
        activity
        ThemeManager.getMode()
        ThemeManager.isDarkModeActive()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Cloning keeps the original inflater settings but resolves resources against the themed
        // context; attachToRoot is false because the fragment manager adds the view.
        val themeInflater = inflater.cloneInContext(ThemeManager.wrapThemedContext(inflater.context))
        nightLabel(themeInflater.context.resources.configuration)
        nightLabel()
        ThemeManager.getSystemNightLabel()
        activity
        ThemeManager.isDarkModeActive()
        return themeInflater.inflate(layoutId, container, false)
    }


    override fun onDestroy() {
        super.onDestroy()
        PreLoadCenter.unRegisterPaper(this)
        viewModel.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        // Uses the same pageName check as onResume, so a disappearance is reported only for pages
        // whose appearance was reported.
        if (!TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
           UTAnalytics.getInstance().defaultTracker.pageDisAppear(activity)
        }

    }

    override fun onResume() {
        super.onResume()
        logNight("onResume")
        viewModel.onResume()

        // page
        val pageName = pageName()
        if (!TextUtils.isEmpty(pageName)) {
            UTAnalytics.getInstance().defaultTracker.pageAppearDonotSkip(activity)
            UTAnalytics.getInstance().defaultTracker.updatePageName(activity, pageName)
            // Set before updatePageProperties so the current page's properties include it, then
            // forwarded as spm-url to the next page.
            trackParams["spm-cnt"] = JKSpmUtil.createSpmCnt(spmB())
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(mutableMapOf("spm-url" to trackParams["spm-cnt"]))
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    private fun nightLabel(): String {
        val configuration = resources.configuration
        return nightLabel(configuration)
    }

    private fun nightLabel(configuration: Configuration): String {
        // Masks uiMode down to its night bits: UI_MODE_NIGHT_YES gives "NIGHT", while NIGHT_NO or
        // UNDEFINED gives "DAY".
        return if (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) "NIGHT" else "DAY"
    }

    companion object {
        private const val TAG_DARK = "DarkDiag"
    }
}
