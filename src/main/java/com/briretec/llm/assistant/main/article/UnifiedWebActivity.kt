/*
 * A routed web activity without immersive mode that loads the URL from the webViewUrl intent
 * extra, or an empty string if the extra is absent.
 */
package com.briretec.llm.assistant.main.article

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 专门H5页跳转落地页
 */
@Route(path = "/unified/web")
class UnifiedWebActivity : BaseWebWebActivity() {
    private val webUrl by lazy {
        intent.getStringExtra("webViewUrl") ?: ""
    }

    override val webViewUrl: String
        get() = webUrl

    override val isSetImmersive: Boolean
        get() = false
}
