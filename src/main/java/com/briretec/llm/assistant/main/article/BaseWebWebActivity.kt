/*
 * Hosts a web page inside AiBrowserActivity's browser fragment and connects it to native UI.
 * onCreate first builds the page address and stores it as the "url" extra, then calls the parent's
 * onCreate. After that it sets the navigation bar from that address, styles the status bar and
 * overlays a page-number badge. The first onResume takes the fragment's web view, registers the
 * JavaScript bridge and extends the user agent. Right-side menu items come from JsButton data plus
 * nativeRightItems, and their clicks are posted to the page as events. Event-bus callbacks run
 * global page functions.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.taobao.windvane.extra.uc.WVUCWebView
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.FeedbackEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.WebViewDarkModeHelper
import com.briretec.llm.assistant.main.utils.appendParam2Url
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.mobile.dipei.util.AicUTHelper
import com.ut.device.UTDevice
import com.ut.mini.UTAnalytics

import java.util.regex.Pattern

abstract class BaseWebWebActivity : AiBrowserActivity(), INavBar , IPageNo{

    /**
     * Path segment that initUrl places between AppGlobals.webBaseUrl and the query string.
     */
    abstract val webViewUrl: String
    /**
     * Picks the status bar style in applyStatusBarStyle: transparent with content drawn underneath
     * when true, or an opaque theme-coloured bar when false.
     */
    abstract val isSetImmersive: Boolean

    private var mWebView: WVUCWebView? = null

    /**
     * The getter builds a new bridge on every read, so onResume reads it once into a local
     * variable to register the name and the object from the same instance.
     */
    open val javaScriptBridge: AlidoctorJavaScriptBridge
        get() = AlidoctorJavaScriptBridge()

    /**
     * 子类返回需拼接到页面url上的参数
     */
    open fun handleParams(intent: Intent): String {
        // With this default, initUrl starts the query from "?" alone.
        return ""
    }

    /**
     * Added after the page-supplied buttons every time the right menu is rebuilt; null means no
     * native items.
     */
    open val nativeRightItems: List<View>?
        get() = null

    /**
     * Created on first use, when handlePageNo adds it to the content layout during onCreate, and
     * starts invisible until showPageNo.
     */
    private val tvPageNum by lazy {
        val tv = TextView(this)
        tv.setPadding(16.dp2px(), 3.dp2px(), 16.dp2px(), 3.dp2px())
        tv.setBackgroundResource(R.drawable.ah_aic_shape_solid7a222222_corner6)
        tv.textSize = 12f
        tv.setTextColor(tv.resources.getColor(R.color.white))
        tv.typeface = Typeface.DEFAULT_BOLD
        tv.visibility = View.INVISIBLE
        tv
    }
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * A single lazily created instance, so removeCallbacks in showPageNo can cancel a pending hide
     * before scheduling a new one.
     */
    private val runnable by lazy {
        Runnable{ tvPageNum.visibility = View.INVISIBLE }
    }

    /**
     * Builds the full address and stores it as the "url" extra. For example, handleParams
     * returning "a=1" gives "?a=1", and then each string extra except "originUri" and "url" is
     * appended, followed by spm and statusBarHeight.
     */
    private fun initUrl() {
        // 合并handleParams返回的参数与intent extras中的参数
        val intent = intent
        var url = handleParams(intent)
        // A query that already contains "?" is used unchanged.
        if (!url.contains("?")) {
            url = "?$url"
        }
        intent.extras?.keySet()?.forEach { key ->
            if (key != "originUri" && key != "url") {
                val tmpU = intent.extras?.getString(key)
                url = appendParam2Url(url, key, tmpU)
            }
        }
        url =
                appendParam2Url(appendParam2Url(url, "spm", AicUTHelper.spmUrl ?: ""), "statusBarHeight", StatusBarUtil.getStatusBarHeight(this).toString())
        // Host base, page path and query are joined in that order; for example webViewUrl "reader"
        // places "reader" directly before the "?" part.
        url = AppGlobals.webBaseUrl + webViewUrl + url
        // Replaces any "url" extra the caller passed, which is why the loop above skips that key.
        intent.putExtra("url", url)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        //拼接参数
        initUrl()
        super.onCreate(savedInstanceState)
        applyNaviBarVisibility()
        hideActionBarRight()
        applyStatusBarStyle()
        handlePageNo()
    }

    /**
     * 处理页面角标显示
     */
    private fun handlePageNo() {
        // The badge is overlaid on the content FrameLayout, bottom-centred 18dp above the edge, on
        // top of the web content.
        val dpLayout = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        layoutParams.bottomMargin = 18.dp2px()
        dpLayout.addView(this.tvPageNum, layoutParams)
    }

    /**
     * 根据url中的hideTopBar参数控制导航栏显示
     */
    private fun applyNaviBarVisibility() {
        val url = intent.getStringExtra("url") ?: return
        val queryParameter = Uri.parse(url).getQueryParameter("hideTopBar")
        // Only the exact value "1" hides the bar; a missing or blank parameter, or a value such as
        // "true", shows it.
        if (queryParameter.isNullOrBlank() || queryParameter != "1") {
            showNaviBar()
        } else {
            hideNaviBar()
        }
    }

    private fun applyStatusBarStyle() {
        val sdkInt = Build.VERSION.SDK_INT
        val window = window
        val decorView = window.decorView
        val resolveThemeColor = resolveThemeColor("token_bg", R.color.white)

        val darkMode = isNightMode()

        if (isSetImmersive) {
            window.statusBarColor = Color.TRANSPARENT
            // Immersive pages pass a blank title, which showActionBar hands unchanged to the
            // parent.
            showActionBar("")
            // On API 30 and above only the light-status-bar bit is masked, so dark icons are
            // requested in light mode and cleared in night mode.
            if (sdkInt >= Build.VERSION_CODES.R) {
                window.insetsController?.setSystemBarsAppearance(
                    if (darkMode) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                // 内容延伸到状态栏下, 按深浅色切换状态栏图标颜色
                val flags = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Existing flags are kept and only the light-icon bit (dark icons) is toggled.
                decorView.systemUiVisibility = if (darkMode) flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            decorView.setBackgroundColor(resolveThemeColor)
            window.statusBarColor = resolveThemeColor
            // Unlike the immersive branch, this assigns the whole flag set, dropping any other
            // system UI flags already present.
            decorView.systemUiVisibility = if (darkMode) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (sdkInt >= Build.VERSION_CODES.R) {
                window.insetsController?.setSystemBarsAppearance(
                    if (darkMode) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
    }

    private fun resolveThemeColor(colorName: String, fallbackColorRes: Int): Int {
        return getResources().getColor(
            getResources().getIdentifier(colorName, "color", getPackageName()).takeIf { it != 0 }
                ?: fallbackColorRes,
            getTheme()
        )
    }

    private fun isNightMode(): Boolean {
        return (getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    override fun onResume() {
        super.onResume()
        // The null check makes this setup run only on the first resume; later resumes keep the
        // bridge and user agent already applied.
        if (mWebView == null) {
            val browserFragment = browserFragment
            val webView = browserFragment.webView
            // Fixes page text at 100 percent zoom.
            webView.settings.textZoom = 100
            val javaScriptBridge = javaScriptBridge
            webView.addJsObject(javaScriptBridge.name, javaScriptBridge)
            mWebView = webView
            assembleWindVaneUA()
        }
    }

    /**
     * Drawables are ignored; right items come only from text, JsButton lists and nativeRightItems.
     */
    override fun setActionBarRightDrawable(drawable: Drawable?) { }

    override fun setActionBarRightText(text: String?) {
        //默认右侧按钮
        val set  = LinkedHashSet<View>()
        set.add(createRightMenuItem(JsButton("default", text)))
        set.addAll(nativeRightItems ?: LinkedHashSet())
        this.setOptionMenus(*set.toTypedArray())
    }

    override fun showActionBar(title: String?) {
        if (title.isNullOrBlank()) {
            super.showActionBar(title)
        }else {
            // A title that looks like a web address is replaced by an empty title, while any other
            // text is shown as given.
            if (isValidUrl(title)) {
                log("showActionBar:$title")
                super.showActionBar("")
            } else {
                super.showActionBar(title)
            }
        }
    }

    override fun showNaviBar() {
        // If either layout flag (hide-navigation, fullscreen) is set, the status bar is shown
        // before the action bar.
        if (hasFullscreenLayoutFlag()) {
            showStatusBar()
        }
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.show()
        }
    }

    override fun hideNaviBar() {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.hide()
        }
    }

    private fun hasFullscreenLayoutFlag(): Boolean {
        return (getWindow()
            .getDecorView()
            .getSystemUiVisibility() and (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)) != 0
    }



    fun isValidUrl(url: String): Boolean {
        // Matches an optional http or https prefix, one or more dot-terminated labels, a 2 to 6
        // letter suffix, an optional port of 1 to 5 digits and an optional path; the whole string
        // must match, ignoring case, so a title with a space or no dot fails.
        val REGEX = "^(http://|https://)?([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,6}(:[0-9]{1,5})?(/.*)?$"
        return Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE).matcher(url).matches()
    }

    private fun assembleWindVaneUA() {
        // Only called from onResume right after mWebView is assigned, so it is non-null here.
        val settings = mWebView!!.settings
        val userAgentString = settings.userAgentString
        var newUA = userAgentString
        val utdid = UTDevice.getUtdid(this)
        // The device id and the WindVane marker are each added only when missing, so the tokens
        // are not appended twice to a user agent that already has them.
        if (!userAgentString.contains(utdid)) {
            newUA = "$userAgentString utdid($utdid)"
        }
        if (!newUA.contains("WindVane")) {
            newUA = "$newUA WindVane/8.5.0"
        } else {
            log("do not add windvane ua, defaultUA：$newUA", TAG)
        }

        // The dark-mode change is applied last, to the string that already carries both tokens.
        newUA = WebViewDarkModeHelper.appendDarkModeUA(newUA, this)
        log("newUA：$newUA", TAG)
        settings.userAgentString = newUA
    }

    fun onEventMainThread(event: FeedbackEvent) {
        // Only the instance whose hashCode matches the event's page reacts; other open web
        // activities ignore it.
        if (event.page == hashCode()) {
            log("${javaClass.simpleName} feedbackEvent, event=$event")
            // The existence check makes this a no-op on pages that define no feedbackCallBack.
            mWebView?.evaluateJavascript("window.feedbackCallBack && window.feedbackCallBack()")
        }
    }

    /**
     * No page filter here: every open instance receiving the event calls vipPayCallBack.
     */
    fun onEventMainThread(event: MemberPaySuccessEvent) {
        log("${javaClass.simpleName} onMemberPaySuccess")
        mWebView?.evaluateJavascript("window.vipPayCallBack && window.vipPayCallBack()")
    }

    override fun setNaviBarRights(buttons: List<JsButton>?) {
        val set  = LinkedHashSet<View>()
        // A null list leaves only the native items.
        buttons?.forEach{
            set.add(createRightMenuItem(it))
        }
        set.addAll(nativeRightItems ?: LinkedHashSet())
        setOptionMenus(*set.toTypedArray())
    }

    /**
     * Drops the page-supplied buttons but keeps the native items.
     */
    override fun clearActionBarRight() {
        val set  = LinkedHashSet<View>()
        set.addAll(nativeRightItems ?: LinkedHashSet())
        setOptionMenus(*set.toTypedArray())
    }

    private fun createRightMenuItem(jsButton: JsButton): View {
        val inflater = LayoutInflater.from(this)
        //布局文件
        val rightMenu = inflater.inflate(R.layout.ah_aic_webview_right_item, null, false)
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = 19.dp2px()
        rightMenu.layoutParams = layoutParams
        // Title and icon views are made visible only when their value is non-empty; a button with
        // neither stays blank.
        if (!TextUtils.isEmpty(jsButton.title)) {
            val tv = rightMenu.findViewById<TextView>(R.id.ah_aic_web_right_btn_text)
            tv.setText(jsButton.title)
            tv.visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(jsButton.icon)) {
            val iconView = rightMenu.findViewById<ImageView>(R.id.ah_aic_web_right_btn_icon)
            try {
                // A malformed Base64 string throws here; the error is logged and the icon view
                // keeps its initial visibility, while the sizing below still runs.
                val bytes = Base64.decode(jsButton.icon, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                iconView.setImageBitmap(bitmap)
                iconView.visibility = View.VISIBLE
            } catch (e: Exception) {
                loge("safeCall", e)
            }
            if (TextUtils.isEmpty(jsButton.title)) {
                //默认高度
                iconView.layoutParams.height = 24.dp2px()
            } else {
                iconView.layoutParams.height = 22.dp2px()
            }
            val wRatio = jsButton.iconWidthRatio
            //默认1:1
            iconView.layoutParams.width =
                if (wRatio != null && wRatio > 0) (wRatio * iconView.layoutParams.height.toFloat()).toInt() else iconView.layoutParams.height
        }

        rightMenu.click {
            // Sends the button id to the page as the event payload; a button without an id reports
            // "default".
            WVStandardEventCenter.postNotificationToJS(
                mWebView,
                "AHJSEvent.rightItem.clicked",
                "{\"id\": \"" + (jsButton.id ?: "default") + "\"}"
            )
        }
        return rightMenu
    }

    private fun readSpm(): String {
        return UTAnalytics.getInstance().defaultTracker.getPageSpmUrl(this)
    }

    private fun printStackTrace(){
        Thread.currentThread().stackTrace.forEach { it.toString() }
    }

    override fun showPageNo(text: String, delayHide: Long) {
        tvPageNum.visibility = View.VISIBLE
        tvPageNum.text = text
        // Each call cancels the pending hide and, when delayHide is positive, schedules a new one;
        // zero or negative leaves the badge visible until hidePageNo.
        mHandler.removeCallbacks(runnable)
        if (delayHide > 0) {
            mHandler.postDelayed(runnable, delayHide)
        }
    }

    override fun hidePageNo() {
        tvPageNum.visibility = View.INVISIBLE
    }
}
