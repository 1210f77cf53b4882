/*
 * Shows a document reading page as two web fragments that share one JS bridge. The original page
 * loads in onCreate, and the translation page is added only when the page first asks for a
 * non-empty bottom bar. Through the bridge the page can show or hide the page number and switch
 * which container is visible; currentFragment uses that visibility to pick the web view that gets
 * click notifications and callbacks. Nav and bottom bar show/hide calls go to the view model's
 * slide animations. EventBus is registered in onCreate and unregistered in onDestroy, and a Lottie
 * loading animation runs until a page finishes loading.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.component.LayoutTranslationTipView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.FeedbackEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.appendParam2Url
import com.briretec.llm.assistant.main.utils.bundleToUrlParams
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.ReadBottomBarButtonView
import com.briretec.llm.assistant.main.webview.IAiWebViewClientCallback
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.diandian.util.AHLog
import com.taobao.mobile.dipei.util.AicUTHelper
import com.uc.alijkwebview.taobao.webview.BrowserFragment
import com.uc.webview.export.WebView

import de.greenrobot.event.EventBus

import kotlinx.coroutines.Job

import org.json.JSONObject

@Route(path = "/article/readDowngrade")
class ReadArticleH5Activity: BaseActivity<PdfReaderRepository, ReadArticleViewModel>(), INavBar, IBottomBar, IPageNo,
    IAiWebViewClientCallback {

    /**
     * Lazy lookups run on first access, so they only work after setContentView in onCreate.
     */
    private val llAddActionBar by lazy { findViewById<LinearLayout>(R.id.ll_add_action_bar) }
    private val flAddFragment by lazy { findViewById<FrameLayout>(R.id.fl_add_fragment) }
    private val lavReadArticle by lazy { findViewById<LottieAnimationView>(R.id.lav_read_article) }
    /**
     * Assigned in onCreate; reading currentFragment before that throws because this lateinit is
     * still unset.
     */
    private lateinit var originalFragment: OldAiReadBrowserFragment
    /**
     * Stays null until setBottomBar gets a non-empty list; being non-null afterwards stops the
     * translation fragment from being added twice.
     */
    private var translateFragment: OldAiReadBrowserFragment? = null

    private lateinit var pageContainer: ConstraintLayout
    private lateinit var nativeFragmentContainer: ViewGroup
    private lateinit var webFragmentContainer: ViewGroup
    private lateinit var bottomBar: LinearLayout
    private lateinit var vLayoutTranslation: LayoutTranslationTipView
    private val tvPageNum by lazy { findViewById<TextView>(R.id.tv_page_num) }

    private var currentJob: Job? = null

    override fun getViewModelClass() = ReadArticleViewModel::class.java

    override fun initCustomActionBar() {
        // The stored bar's view is added to llAddActionBar in onCreate.
        mCustomActionBar = getCustomActionBar()
    }

    override fun hideNaviBar() {
        viewModel.slideTitleOut(llAddActionBar, flAddFragment)
    }

    override fun showNaviBar() {
        viewModel.slideTitleIn(llAddActionBar, flAddFragment)
    }

    override fun setNaviBarRights(buttons: List<JsButton>?) {
        // Each JsButton becomes an inflated menu view; a null list passes no views to
        // setOptionMenus.
        val rightList = buttons?.map {
            createRightMenuItem(it)
        }?.toTypedArray()?.toCollection(mutableSetOf()) ?: mutableSetOf<View>()
        setOptionMenus(*rightList.toTypedArray())
    }

    override fun showBottomBar() {
        viewModel.slideToolIn(bottomBar, tvPageNum, vLayoutTranslation)
    }

    override fun hideBottomBar() {
        viewModel.slideToolOut(bottomBar, tvPageNum, vLayoutTranslation)
    }

    override fun setBottomBar(buttons: List<JsButton>?) {
        // The translation fragment is created once, on the first non-empty button list, and loads
        // the "readtranslation" path with the same intent extras as the original.
        if (buttons?.isNotEmpty() == true && translateFragment == null) {
            translateFragment = OldAiReadBrowserFragment().apply {
                pageJSBridge = readJSBridge
            }

            AHLog.Logi(TAG, "add translate fragment")
            supportFragmentManager.beginTransaction().apply {
                val bundle = Bundle().apply {
                    putString("url", buildUrl(intent, "readtranslation"))
                }
                translateFragment!!.arguments = bundle
                translateFragment?.let {
                    replace(R.id.read_article_web, it)
                }
                commit()
            }
        }
        // Clearing first makes each call replace the buttons instead of adding to them.
        bottomBar.removeAllViews()
        buttons?.forEach { button ->
            if (button.id.isNullOrEmpty()) {
                return@forEach
            }
            ReadBottomBarButtonView(this).apply {
                // Zero width with weight 1 gives each button an equal share, for example a quarter
                // of the bar with four buttons.
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                setIconText(button.icon, button.title, button.tag)
                click {
                    // currentFragment is read at click time, so the event goes to whichever page
                    // is visible then.
                    WVStandardEventCenter.postNotificationToJS(
                        currentFragment.webView,
                        "AHJSEvent.bottomBar.clicked",
                        "{\"id\":\"${button.id}\"}"
                    )
                }
            }.also {
                bottomBar.addView(it)
            }
        }
    }

    override fun showPageNo(text: String, delayHide: Long) {
        viewModel.showPageNo(text, delayHide)
    }

    override fun hidePageNo() {
        viewModel.hidePageNo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the lazy views and findViewById calls below, which resolve against this
        // layout.
        setContentView(R.layout.activity_read_ariticle)
        EventBus.getDefault().register(this)
        llAddActionBar.addView(mCustomActionBar.view)
        hideActionBarTitle()

        pageContainer = findViewById(R.id.page_container)
        nativeFragmentContainer = findViewById(R.id.read_article_native_container)
        webFragmentContainer = findViewById(R.id.read_article_web_container)
        bottomBar = findViewById(R.id.read_article_bottom_bar)
        vLayoutTranslation = findViewById(R.id.view_layout_translation)

        AHLog.Logi(TAG, "add original fragment")

        originalFragment = OldAiReadBrowserFragment().apply {
            pageJSBridge = readJSBridge
        }

        // The original page loads right away with the "readoriginal" path; the translation page
        // waits for setBottomBar.
        supportFragmentManager.beginTransaction().apply {
            val bundle = Bundle().apply {
                putString("url", buildUrl(intent, "readoriginal"))
            }
            originalFragment.arguments = bundle
            replace(R.id.read_article_native, originalFragment)
            commit()
        }

        // Stopped and hidden in onPageFinished.
        lavReadArticle.playAnimation()

        viewModel.tvPageStatusLiveData.observe(this) {
            // Blank text hides the label with INVISIBLE, so it keeps its layout space.
            if (it.isBlank()) {
                tvPageNum.visibility = View.INVISIBLE
            } else {
                tvPageNum.visibility = View.VISIBLE
                tvPageNum.text = it
            }
        }
        viewModel.showUploadToast(this, intent.getStringExtra("folderName"),
                intent.getStringExtra("folderId"), intent.getStringExtra("docId"),
                intent.getStringExtra("fileName"))
    }

    override fun onDestroy() {
        super.onDestroy()
        currentJob?.cancel()
        EventBus.getDefault().unregister(this)
    }

    private val currentFragment: BrowserFragment
        get() {
            // While the native container is hidden, the translation fragment is used; if it does
            // not exist yet, the original is used instead.
            return if (nativeFragmentContainer.visibility == View.VISIBLE) {
                originalFragment
            } else {
                translateFragment ?: originalFragment
            }
        }

    /**
     * Builds the page URL and, as a side effect, records source, docid and doc_type into
     * trackParams; each call writes the same keys again.
     */
    private fun buildUrl(intent: Intent, path: String): String {
        val docId = intent.getStringExtra("docId")
        val docType = intent.getStringExtra("type")
        intent.getStringExtra("model")
        val source = intent.getStringExtra("source") ?: ""
        trackParams["source"] = source
        trackParams["docid"] = docId
        trackParams["doc_type"] = docType

        // finish() does not stop this method, so a URL is still built and returned when docId is
        // missing.
        if (docId == null) {
            toast("缺少打开详情的参数")
            finish()
        }

        // The extras become query text; a "?" is put in front when missing, and then the spm value
        // is appended.
        var params = bundleToUrlParams(intent.extras).let {
            if (it.contains("?")) it else "?${it}"
        }.let {
            appendParam2Url(it, "spm", AicUTHelper.spmUrl ?: "")
        }

        // The three heights are appended with "&", which relies on the query already started
        // above. The bar heights are layout param values, so they are pixel counts only when the
        // layout sets a fixed size.
        return StringBuilder().append(AppGlobals.webBaseUrl).append(path).append(params)
            .append("&statusBarHeight=").append(StatusBarUtil.getStatusBarHeight(this))
            .append("&navi_h=").append(llAddActionBar.layoutParams.height)
            .append("&bottombar_h=").append(bottomBar.layoutParams.height).toString()
    }

    /**
     * One plugin instance is shared by both fragments, so either page can drive the page number
     * and container switching.
     */
    private val readJSBridge = object : WVApiPlugin() {

        override fun execute(
            action: String?,
            params: String?,
            callbackContext: WVCallBackContext?
        ): Boolean {
            // Every action returns true, including unknown ones, so the caller never sees an
            // action as unhandled.
            when (action) {
                "showPageNo" -> {
                    var text: String? = null
                    var delayHide: Long = 0
                    // Invalid JSON is logged and treated as no parameters, so nothing is shown.
                    var jsonObj = try {
                        JSONObject(params)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // optString gives "" for a missing key, which the blank check below rejects.
                    jsonObj?.optString("text")?.let {
                        text = it
                    }
                    // A missing or invalid delayHide gives 0 through optLong.
                    jsonObj?.optLong("delayHide")?.let {
                        delayHide = it
                    }
                    if (text != null && !text.isNullOrBlank())
                        showPageNo(text!!, delayHide)
                    return true
                }
                "hidePageNo" -> {
                    hidePageNo()
                    return true
                }
                "switchPage" -> {
                    JSON.parseObject(params).getString("page").let {
                        // INVISIBLE keeps the hidden page laid out, so switching back does not
                        // reload it.
                        if (it == "original") {
                            nativeFragmentContainer.visibility = View.VISIBLE
                            webFragmentContainer.visibility = View.INVISIBLE
                            callbackContext?.success("show original")
                        } else if (it == "translate") {
                            nativeFragmentContainer.visibility = View.INVISIBLE
                            webFragmentContainer.visibility = View.VISIBLE
                            callbackContext?.success("show translate")
                        } else {
                            // Any page value other than "original" or "translate" is reported back
                            // as an error.
                            callbackContext?.error("params error")
                        }
                    }
                    return true
                }
            }
            return true
        }
    }

    fun onEventMainThread(feedbackEvent: FeedbackEvent) {
        // Only events tagged with this activity's hashCode are handled, so other open pages ignore
        // them.
        if (feedbackEvent.page == this.hashCode()) {
            log("ReadArticleH5Activity feedbackEvent, event=${feedbackEvent}")
            // The script checks that the callback exists before calling it, so pages without it do
            // nothing.
            currentFragment.webView?.evaluateJavascript("window.feedbackCallBack && window.feedbackCallBack()")
        }
    }

    /**
     * No page filter here: every payment success event is forwarded to the current page.
     */
    fun onEventMainThread(paySuccessEvent: MemberPaySuccessEvent) {
        log("ReadArticleH5Activity onMemberPaySuccess")
        currentFragment.webView?.evaluateJavascript("window.vipPayCallBack && window.vipPayCallBack()")
    }

    private fun createRightMenuItem(jsButton: JsButton): View {
        // Inflated with no parent, so the layout params must be set by hand just below.
        val itemView = LayoutInflater.from(this).inflate(R.layout.ah_aic_webview_right_item, null, false)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.rightMargin = 19.dp2px()
        itemView.layoutParams = layoutParams
        if (!TextUtils.isEmpty(jsButton.title)) {
            val rightBtnText = itemView.findViewById<TextView>(R.id.ah_aic_web_right_btn_text)
            rightBtnText.text = jsButton.title
            rightBtnText.visibility = View.VISIBLE
        }

        // The icon string is decoded as Base64 image bytes. The icon becomes visible only if
        // decoding succeeds; a failure is only logged.
        if (!TextUtils.isEmpty(jsButton.icon)) {
            val rightBtnIcon = itemView.findViewById<ImageView>(R.id.ah_aic_web_right_btn_icon)
            rightBtnIcon.also {
                try {
                    val bytes = Base64.decode(jsButton.icon, Base64.DEFAULT)
                    it.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                    it.visibility = View.VISIBLE
                } catch (ex: Exception) {
                    loge("safeCall", ex)
                }
            }
            // Icon-only buttons get 24dp of height; with a title, the icon gets 22dp.
            if (TextUtils.isEmpty(jsButton.title)) {
                rightBtnIcon.layoutParams.height = 24.dp2px()
            } else {
                rightBtnIcon.layoutParams.height = 22.dp2px()
            }
            // A positive ratio scales the width from the height, for example 22dp × 1.5 = 33dp.
            // Otherwise the icon is square.
            rightBtnIcon.layoutParams.width = if (jsButton.iconWidthRatio != null && jsButton.iconWidthRatio!! > 0) {
                (rightBtnIcon.layoutParams.height * jsButton.iconWidthRatio!!).toInt()
            } else {
                rightBtnIcon.layoutParams.height
            }
        }
        itemView.click {
            WVStandardEventCenter.postNotificationToJS(
                currentFragment.webView,
                "AHJSEvent.rightItem.clicked",
                "{\"id\": \"${jsButton.id ?: "default"}\"}"
            )
        }
        return itemView
    }

    override fun pageName() = "/BrireTecMall.ali_dr.pdf_read"

    override fun spmB() = "pdf_read"

    /**
     * Runs on each page finish: the loading animation is removed and the fragment container shown.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        lavReadArticle.cancelAnimation()
        lavReadArticle.visibility = View.GONE
        flAddFragment.visibility = View.VISIBLE
    }

}
