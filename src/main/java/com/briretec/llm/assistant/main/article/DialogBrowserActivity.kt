/*
 * Shows a web page in a bottom-sheet style activity over a semi-transparent backdrop and hosts a
 * DebugHeaderBrowserFragment. Every title update is routed into its own title view instead of the
 * action bar.
 */
package com.briretec.llm.assistant.main.article

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.webview.DebugHeaderBrowserFragment
import com.taobao.selvodor.webview.BrowserActivity
import com.uc.alijkwebview.taobao.webview.BrowserFragment

@Route(path = "/unified/web_dialog")
class DialogBrowserActivity : BrowserActivity() {

    private var titleView: TextView? = null

    /**
     * Binds the custom views before super.initTitle runs, so the inherited closeView is already
     * set; tapping either the container or the close view finishes the activity.
     */
    override fun initTitle() {
        titleView = findViewById(R.id.dialog_web_page_title)
        closeView = findViewById(R.id.dialog_web_page_close)
        findViewById<View>(R.id.dialog_web_page_container).click {
            finish()
        }
        closeView.click {
            finish()
        }
        super.initTitle()
    }

    override fun createFragment(): BrowserFragment {
        return DebugHeaderBrowserFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate; setFinishAnimation below supplies the matching exit
        // animation.
        overridePendingTransition(R.anim.dialog_bottom_enter, 0)
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
        // An alpha of 0x66 over black gives a dim of roughly 40% opacity behind the dialog
        // content.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        hideActionBar()
    }

    override fun setFinishAnimation() {
        overridePendingTransition(0, R.anim.dialog_bottom_exit)
    }

    /**
     * titleView is null until initTitle runs, so earlier title updates are dropped.
     */
    override fun setTitle(title: String?) {
        titleView?.text = title;
    }

    override fun showActionBar(title: String?) {
        setTitle(title)
    }

    override fun showActionBar(resId: Int) {
        setTitle(resources.getString(resId))
    }

    override fun getLayoutId(): Int {
        return R.layout.ah_aic_bottom_dialog_browser_activity
    }

    override fun showCloseView(flag: Boolean) {
        closeView?.visibility = View.VISIBLE
    }
}
