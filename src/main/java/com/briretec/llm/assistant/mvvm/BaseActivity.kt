/*
 * Base activity for screens backed by a BaseViewModel: it creates the view model in onCreate,
 * forwards each lifecycle callback to it and shows or hides loading from its pageLoading flag. At
 * attachBaseContext, applyOverrideConfiguration, before super.onCreate, on resume and after
 * configuration changes, it forces the night-mode bits of uiMode to ThemeManager's expected flag,
 * so views inflate in the chosen theme. setContentView wraps the subclass layout under an optional
 * nav bar from onCreateNavBar. On resume and pause it reports the page to UTAnalytics using
 * pageName, spmB and the shared trackParams map.
 */
package com.briretec.llm.assistant.mvvm

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider

import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.component.AicBaseNavBar
import com.briretec.llm.assistant.main.utils.log
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.base.DdtBaseActivity
import com.taobao.selvodor.statistics.JKSpmUtil
import com.taobao.selvodor.utils.MessageUtils
import com.ut.mini.UTAnalytics

/**
 * 这是一个具备业务无关基础MVVM架构
 */
abstract class BaseActivity<R : BaseRepository, VM : BaseViewModel<R>> : DdtBaseActivity() {

    /**
     * Assigned in onCreate right after super.onCreate; because it is lateinit, reading it before
     * that throws.
     */
    lateinit var viewModel: VM
    /**
     * Properties sent with page events: "source" from the launching intent, "spm-cnt" rebuilt on
     * each resume, and any keys added through addTrackParam.
     */
    val trackParams = mutableMapOf<String, String?>()
    /**
     * Set only by setContentView from onCreateNavBar; it stays null when the subclass supplies no
     * nav bar.
     */
    var navBar: AicBaseNavBar? = null
        private set

    // 设置为沉浸式状态栏
    open var isSetImmersive = false

    /**
     * When true and a nav bar exists, setContentView copies the background of the layout's first
     * child onto the outer container, so the area behind the nav bar matches the content.
     */
    open var isSyncContentBackground = false

    /**
     * 自愈：如果 Resources 配置中的夜间模式位与期望值不一致，直接用正确的 flag 重新应用。
     * 触发时机：onResume 前。
     */
    private fun fixResourcesIfCorrupted() {
        ThemeManager.healAppResources(this)
        val expected = ThemeManager.getExpectedNightFlag()
        // A flag of -1 means there is no night mode to enforce, so the resources are left alone.
        if (expected == -1) return
        val config = resources.configuration
        val current = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (current != expected) {
            val fixed = Configuration(config)
            // Only the night bits are cleared and replaced, and the UI type bits are kept; for
            // example, uiMode 0x11 with expected 0x20 gives (0x11 and not 0x30) = 0x01, and 0x01
            // or 0x20 = 0x21.
            fixed.uiMode = fixed.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or expected
            // The activity's Resources are updated in place, so later lookups and inflations see
            // the corrected mode.
            resources.updateConfiguration(fixed, resources.displayMetrics)
        }
    }

    private fun logNight(tag: String) {
        val activityConfig = resources.configuration
        val activityNight = if ((activityConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) "NIGHT" else "DAY"
        val appConfig = applicationContext.resources.configuration
        val appNight = if ((appConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) "NIGHT" else "DAY"
        val delegateNightMode = delegate.localNightMode
        val app = AppCompatDelegate.getDefaultNightMode()
        val sys = ThemeManager.getSystemNightLabel()
        val mark = ThemeManager.getMode()
        val applied = ThemeManager.isDarkModeActive()
    }

    /**
     * Runs before the activity uses any resources: if the base context's night bits differ from
     * the expected flag, the activity is attached to a configuration context carrying the
     * corrected uiMode instead.
     */
    override fun attachBaseContext(newBase: Context) {
        val expected = ThemeManager.getExpectedNightFlag()
        if (expected != -1) {
            val config = Configuration(newBase.resources.configuration)
            val before = config.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (before != expected) {
                config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or expected
                // The return stops a second attach below, because a ContextWrapper's base context
                // can be set only once.
                super.attachBaseContext(newBase.createConfigurationContext(config))
                return
            }
        }
        super.attachBaseContext(newBase)
    }

    /**
     * An override configuration gets the same night-bit correction in place before the superclass
     * applies it, so the override cannot bring back the unwanted mode.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        val expected = ThemeManager.getExpectedNightFlag()
        if (overrideConfiguration != null && expected != -1) {
            val before = overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (before != expected) {
                overrideConfiguration.uiMode = (overrideConfiguration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or expected
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * super runs first so the activity takes on the new configuration, and only then does
     * ThemeManager check that the expected theme is still in effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        logNight("onConfigChanged BEFORE super, newConfig=" +
            (if ((newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) "NIGHT" else "DAY"))
        super.onConfigurationChanged(newConfig)
        logNight("onConfigChanged AFTER super")

        // 自愈：配置变化后确保主题已正确应用
        ThemeManager.ensureApplied(this)
        logNight("onConfigChanged AFTER ensureApplied")
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // 模式不为 MODE_SYSTEM 或没有期望的夜间标志时，同步 delegate 的夜间模式
        if (ThemeManager.getMode() != ThemeManager.MODE_SYSTEM || ThemeManager.getExpectedNightFlag() == -1) {
            // Set before super.onCreate so AppCompat uses this night mode when it first sets up
            // the activity.
            delegate.localNightMode = ThemeManager.getResolvedDelegateMode()
        }
        // 自愈：在 super.onCreate 之前修正 Resources 的 uiMode
        ThemeManager.healAppResources(this)
        val expected = ThemeManager.getExpectedNightFlag()
        // This is the same night-bit correction as fixResourcesIfCorrupted, done before
        // super.onCreate so the first layout inflation already sees the expected mode.
        if (expected != -1) {
            @Suppress("DEPRECATION")
            val resources = this.resources
            val before = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            if (before != expected) {
                val config = Configuration(resources.configuration)
                config.uiMode = (config.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or expected
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        }
        logNight("onCreate BEFORE super")
        // 把默认的标题隐藏
        try {
            // Exceptions are ignored, so an action bar that is missing or not yet ready does not
            // stop creation.
            this.supportActionBar?.hide()
        } catch (e: Exception) {
        }
        super.onCreate(savedInstanceState)
        logNight("onCreate AFTER super")

        val application = application
        // The view model comes from the activity-scoped provider with the application factory, and
        // its onCreate is called on every activity creation, including recreations.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        viewModel = ViewModelProvider(this, factory).get(getViewModelClass())
        viewModel.onCreate()

        // A true value shows the loading mask and a false value dismisses it, so the view model
        // drives the loading UI.
        viewModel.pageLoading.observe(this, {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        // Immersive mode lays content under a transparent status bar, with dark icons in day mode
        // and light icons in night mode; the choice is read from the corrected uiMode.
        if (isSetImmersive) {
            val decorView = window.decorView
            val isLightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
            decorView.systemUiVisibility = if (isLightMode) {
                // 设置状态栏黑色字体（白色状态栏）
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // 设置状态栏白色字体（透明状态栏）
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            window.statusBarColor = Color.TRANSPARENT
            hideActionBarTitle()
        }
        //设置 source 埋点参数
        val hasSource: Boolean = intent?.getStringExtra("source")?.takeIf { it.isNotEmpty() } != null
        // "source" is stored only when the launching intent carries a non-empty value, so an empty
        // or missing extra adds no key.
        if (hasSource) {
            trackParams.put("source", intent?.getStringExtra("source"))
        }
    }

    override fun isSkipUt(): Boolean {
        return true;
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    override fun onResume() {
        // 在页面 resume 时修复可能损坏的 Resources
        fixResourcesIfCorrupted()
        logNight("onResume BEFORE super")
        super.onResume()
        logNight("onResume AFTER super")
        // 自愈：确保主题已正确应用
        ThemeManager.ensureApplied(this)
        logNight("onResume AFTER ensureApplied")
        viewModel.onResume()
        // A page that holds fragments, or whose pageName is empty, is marked as skipped in the
        // tracker instead of being reported.
        if (!isFragmentContainer() && !TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().defaultTracker.updatePageName(activity, pageName())
            UTAnalytics.getInstance().defaultTracker.pageAppear(activity, pageName())
            val spmB = spmB()
            // spm-cnt is rebuilt from spmB on every resume and then passed to the next page as
            // spm-url.
            trackParams["spm-cnt"] = JKSpmUtil.createSpmCnt(spmB)
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.updateNextPageProperties(mutableMapOf("spm-url" to trackParams["spm-cnt"]))
        } else {
            log("isFragmentContainer,ut analytics skipPage")
            UTAnalytics.getInstance().defaultTracker.skipPage(activity);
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

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        onPageDisAppear()
        // This uses the same condition as onResume, so only pages that reported an appear report a
        // disappear, with trackParams as they stand at pause.
        if (!isFragmentContainer() && !TextUtils.isEmpty(pageName())) {
            UTAnalytics.getInstance().defaultTracker.updatePageProperties(activity, trackParams)
            UTAnalytics.getInstance().defaultTracker.pageDisAppear(activity)
        }
    }

    abstract fun getViewModelClass(): Class<VM>

    open fun isFragmentContainer(): Boolean = false

    /**
     * For a class named MainActivity this gives "/BrireTecMall.ali_dr.MainActivity".
     */
    open fun pageName(): String = "/BrireTecMall.ali_dr.${this.javaClass.simpleName}"

    open fun spmB(): String = this.javaClass.simpleName

    open fun onCreateNavBar(): AicBaseNavBar? = null

    /**
     * Builds a vertical container with the optional nav bar on top and a FrameLayout below it; the
     * FrameLayout has height 0 and weight 1, so it takes the remaining height and holds the
     * inflated layout.
     */
    override fun setContentView(layoutResID: Int) {
        var container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        navBar = onCreateNavBar()
        navBar?.apply {
            // fitsSystemWindows is set only when a nav bar is present, so the bar is inset below
            // the status bar.
            container.fitsSystemWindows = true
            container.addView(this)
        }

        val content = FrameLayout(this)
        content.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        var isInfSuccess = false
        try {
            LayoutInflater.from(this).inflate(layoutResID, content, true);
            isInfSuccess = true
        } catch (e: InflateException) {
            // With logging enabled the inflation error is rethrown; otherwise the user sees a
            // toast, the activity finishes, and the return below leaves the content view unset.
            if (GlobalConfig.LOG_ENABLED) {
                throw e
            } else {
                e.printStackTrace();
                MessageUtils.showToast("系统服务不稳定，请稍后再试");
                finish();
            }
        }
        if (!isInfSuccess) {
            return
        }
        container.addView(content)
        if (navBar != null && isSyncContentBackground) {
            // Only the first child is checked; its drawable is copied through constantState and
            // mutated so the container does not share state with the child, and a null
            // constantState gives a null background.
            val firstChild = content.getChildAt(0)
            val background = firstChild?.background
            if (background != null) {
                container.background = background.constantState?.newDrawable()?.mutate()
            }
        }
        super.setContentView(container)
        setExcptionalViewContainer(content)
        // initNavBar runs after the content view is set, so subclasses can reach views from their
        // layout there.
        navBar?.let { initNavBar(it) }
    }

    // 子类重写以初始化导航栏
    open fun initNavBar(navBar: AicBaseNavBar) {
    }

    open fun onPageDisAppear() {

    }

    /**
     * Returns the nav bar's height, which is 0 when there is no nav bar or before it has been laid
     * out.
     */
    open fun loadingMargin(): Int {
        return navBar?.height ?: 0
    }

    override fun showLoading() {
        super.showLoading()
        // When the margin is non-zero, the loading mask's top margin is set to it, so the mask
        // starts below the nav bar.
        if (loadingMargin() != 0) {
            // 调整 mask_layout 的 top margin
            findViewById<View>(com.briretec.llm.assistant.main.R.id.mask_layout)?.apply {
                val marginLayoutParams = if (layoutParams != null) {
                    layoutParams as ViewGroup.MarginLayoutParams
                } else {
                    ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                marginLayoutParams.topMargin = loadingMargin()
            }
        }
    }

    /**
     * 添加一个埋点
     *
     */
    fun addTrackParam(key: String, value: String) {
        trackParams[key] = value
    }

    fun removeTrackParam(key: String) {
        trackParams.remove(key)
    }

    companion object {
        private val TAG_DARK = "DarkDiag"
    }

}
