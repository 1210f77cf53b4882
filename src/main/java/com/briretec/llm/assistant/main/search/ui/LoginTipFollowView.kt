/*
 * Inflates one of two login-tip layouts into this frame and starts login with Login.login(true)
 * when tapped. For QUESTION_ANSWER the whole inflated view is clickable; for any other type,
 * including null, only its tv_login child is.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.click
import com.taobao.login4android.Login

/**
 * 登录提示视图，点击后拉起登录
 */
class LoginTipFollowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each call adds another child without removing earlier ones.
     */
    fun setViewType(searchType: SearchType? = null) {
        if (searchType == SearchType.QUESTION_ANSWER) {
            LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_login_tip_1, null).apply {
                addView(this)
                click {
                    Login.login(true)
                }
            }
        } else {
            LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_login_tip, null).apply {
                addView(this)
                val tvLogin = findViewById<View>(R.id.tv_login)
                tvLogin.click {
                    Login.login(true)
                }
            }
        }

    }
}
