/*
 * Shows a bottom sheet that renders reference content in a web view loaded from a bundled HTML
 * asset. The dialog is built once, on the first show(). Its build callback wires the close button,
 * sizes the web view from the number of "ref_item" markers and loads the page. When loading
 * finishes, it pushes the escaped content in through a setContent JavaScript call, and link taps
 * are routed through AHRouter.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.taobao.windvane.extra.uc.WVUCWebViewClient
import android.taobao.windvane.extra.uc.WVUCWebView
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.briretec.router.core.AHRouter
import com.uc.webview.export.WebResourceRequest
import com.uc.webview.export.WebView

class DramelorReferencesDialog(val mContext: Context, val content: String, val fm: FragmentManager) {
    /**
     * Created on the first show() call; later calls reuse the same BaseDialog instance.
     */
    private val dialog by lazy {
        BaseDialog().apply {
            setFragmentManager(fm)
                .setDialogView(R.layout.lay_ah_aic_dramelor_references_dialog)
                .setCanceledOnTouchOutside(false)
                .setGravity(Gravity.BOTTOM)
                .setIsCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setImmersive(true)
                .setBuildMethod { dialog, view ->
                    view ?: return@setBuildMethod
                    view.findViewById<View>(R.id.iv_close).click {
                        dialog?.dismiss()
                    }
                    val webView = view.findViewById<WVUCWebView>(R.id.dramelor_references_pop_container)
                    // Counts markers by splitting: content with two "ref_item" markers splits into
                    // three pieces, giving 2; content without the marker gives 0.
                    val referCount = content.split("ref_item").size - 1
                    if(referCount == 1) {
                        val params = webView.layoutParams
                        // A single reference pins the height to 250dp, e.g. 750 px at density 3;
                        // other counts keep the layout's height.
                        params.height = (250 * mContext.resources.displayMetrics.density).toInt()
                        webView.layoutParams = params
                    }

                    webView.loadUrl("file:///android_asset/dramelor_ref_dialog.html")

                    webView.webViewClient = object : WVUCWebViewClient(mContext) {
                        override fun onPageFinished(view: WebView?, s: String?) {
                            super.onPageFinished(view, s)
                            // Escape the content so it stays a single JS string literal
                            val escaped = content.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r")
                            // Runs only after the page loads, so setContent exists. Backslashes
                            // are doubled first so those added for quotes and newlines are not
                            // doubled again: it's becomes it\'s.
                            webView.loadUrl("javascript: setContent('${escaped}')")
                        }

                        /**
                         * 统一返回true 这样不走系统的加载
                         */
                        override fun shouldOverrideUrlLoading(
                            webView: WebView?,
                            url: WebResourceRequest?
                        ): Boolean {
                            // A null request opens an empty route string; returning true keeps the
                            // web view on the asset page.
                            AHRouter.open(mContext.get(), url?.url?.toString() ?: "")
                            return true
                        }
                    }
                }
        }
    }

    fun show() {
        dialog.show()
    }
}
