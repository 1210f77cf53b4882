/*
 * Overlay view that inflates its own layout and, from a BenefitInfo, decides whether it is shown
 * and which prompt it shows. setBenefitInfo is the only entry point. It stores the last value it
 * was given and skips repeated equal values. It hides the whole view when the benefit is
 * uninitialized or available. Otherwise it picks the login tip or the member panel by user type,
 * then fills in texts and click targets from the remind info.
 */
package com.briretec.llm.assistant.main.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.qa.BenefitInfo
import com.briretec.llm.assistant.main.qa.QaEquityType
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.open

import com.taobao.login4android.Login

class ChatEquityMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        // The inflate must come first: property initializers below run in declaration order after
        // this block, and each findViewById needs the inflated children.
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_intelligent_eauity_mask, this)
    }

    private val llIntelligentEquityLoginTip: LinearLayout =
        findViewById(R.id.ll_intelligent_equity_login_tip)
    private val tvIntelligentEquityLogin: TextView = findViewById<TextView>(R.id.tv_intelligent_equity_login).apply {
        click { Login.login(true) }
    }
    private val clIntelligentEquityMember: ConstraintLayout =
        findViewById(R.id.cl_intelligent_equity_member)
    private val tvIntelligentGotoNext: TextView = findViewById(R.id.tv_intelligent_goto_next)
    private val llIntelligentGotoMember: LinearLayout =
        findViewById(R.id.ll_intelligent_goto_member)
    private val tvIntelligentRemindDesc: TextView = findViewById(R.id.tv_intelligent_remind_desc)

    /**
     * Starting as Uninitialized means the first real value always differs under the equality check
     * and is fully applied.
     */
    private var mBenefitInfo: BenefitInfo = BenefitInfo.Uninitialized

    fun setBenefitInfo(benefitInfo: BenefitInfo) {
        if (benefitInfo == BenefitInfo.Uninitialized) {
            visibility = View.GONE
            mBenefitInfo = benefitInfo
            return
        }
        // Equality goes through BenefitInfo's equals, so an equal value returns early without
        // touching visibility, margins or listeners.
        if (mBenefitInfo != benefitInfo) {
            mBenefitInfo = benefitInfo
        } else {
            return
        }

        if (mBenefitInfo.isAIBenefitAvailable()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // The cast needs a parent whose layout params are MarginLayoutParams; with any other type,
        // or before the view has params, this line throws.
        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = dp2px(-100)
        }

        // RegisterUser gets the member panel and every other BenefitInfo type gets the login tip,
        // so exactly one of the two is visible.
        if (mBenefitInfo is BenefitInfo.RegisterUser) {
            llIntelligentEquityLoginTip.visibility = View.GONE
            if (mBenefitInfo.isAIBenefitAvailable()) {
                clIntelligentEquityMember.visibility = View.GONE
            } else {
                clIntelligentEquityMember.visibility = View.VISIBLE
            }
        } else {
            clIntelligentEquityMember.visibility = View.GONE
            if (mBenefitInfo.isAIBenefitAvailable()) {
                llIntelligentEquityLoginTip.visibility = View.GONE
            } else {
                llIntelligentEquityLoginTip.visibility = View.VISIBLE
            }
        }

        // When attribute or its remindDesc1 is null, the built-in text is shown instead.
        tvIntelligentRemindDesc.text = (mBenefitInfo.equityRemindInfo.attribute?.remindDesc1 ?: "解锁全部AI工具医学库等8项权益")
        // A null shouldRemind counts as false, so it takes the else branch. Only a remind whose
        // state equals the AUTH type routes to settle-in and also shows the separate member entry.
        if (mBenefitInfo.equityRemindInfo.shouldRemind == true && mBenefitInfo.equityRemindInfo.attribute?.state == QaEquityType.AUTH.type) {
            tvIntelligentGotoNext.text =
                (mBenefitInfo.equityRemindInfo.attribute?.remindDesc2 ?: "完成认证，获得一个更懂你的AI")
            tvIntelligentGotoNext.click { "/main/settleIn".open() }
            llIntelligentGotoMember.visibility = View.VISIBLE
            llIntelligentGotoMember.click { "/vip/checkoutPage".open() }
        } else {
            tvIntelligentGotoNext.text =
                (mBenefitInfo.equityRemindInfo.attribute?.remindDesc2 ?: "立即续费，每天仅需1块钱")
            tvIntelligentGotoNext.click { "/vip/checkoutPage".open() }
            llIntelligentGotoMember.visibility = View.GONE
        }
    }
}
