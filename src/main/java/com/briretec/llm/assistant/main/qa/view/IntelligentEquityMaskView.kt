/*
 * Shows an overlay that covers the content above it and invites the user to log in, claim a
 * benefit or pay, based on a BenefitInfo. setBenefitInfo drives everything: it skips repeated
 * input, decides whether the overlay shows, chooses the login tip or the member panel, then picks
 * one of three actions (auth, qa or recharge). Each action gets its click handlers and sends one
 * exposure event. The provider from setGetExtraDataMethod is merged into every tracking event and
 * passed to the questionnaire dialog, so set it first if the exposure event must carry its data.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.qa.BenefitInfo
import com.briretec.llm.assistant.main.qa.QaEquityType
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.QaChatQuestionnaireSurveyDialog
import com.taobao.login4android.Login

class IntelligentEquityMaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Called each time an event is built, so its current map is used; when null, nothing is
     * merged.
     */
    private var getExtraDataMethod: (() -> Map<String, String>)? = null

    /**
     * Starts as Uninitialized, so the first real info always differs from it and gets rendered.
     */
    private var mBenefitInfo: BenefitInfo = BenefitInfo.Uninitialized

    private val llIntelligentEquityLoginTip: LinearLayout

    private val tvIntelligentEquityLogin: TextView

    private val llIntelligentGotoMember: LinearLayout

    private val clIntelligentEquityMember: ConstraintLayout

    private val tvIntelligentGotoNext: TextView

    private val tvIntelligentRemindDesc: TextView

    init {
        LayoutInflater.from(context).inflate(
            R.layout.lay_ah_aic_intelligent_eauity_mask, this
        )
        llIntelligentEquityLoginTip = findViewById(R.id.ll_intelligent_equity_login_tip)

        tvIntelligentEquityLogin = findViewById(R.id.tv_intelligent_equity_login)
        // Wired once when the view is inflated; setBenefitInfo never changes this handler.
        tvIntelligentEquityLogin.click { Login.login(true) }

        clIntelligentEquityMember = findViewById(R.id.cl_intelligent_equity_member)

        tvIntelligentGotoNext = findViewById(R.id.tv_intelligent_goto_next)

        llIntelligentGotoMember = findViewById(R.id.ll_intelligent_goto_member)

        tvIntelligentRemindDesc = findViewById(R.id.tv_intelligent_remind_desc)
    }

    /**
     * Click event for the main action button. The extra data is merged first, so available_num and
     * card_type overwrite any keys of the same name.
     */
    private fun setTrackClk(cardType: String) {
        val pageName = "/BrireTecMall.ali_dr.qa"
        val clkEventName = "/BrireTecMall.ali_dr.qa_ai_summary_activity_card_clk"
        trackClicked(
            pageName, clkEventName, spm = "a2jk0e.qa.ai_summary_activity_card.clk"
        ) {
            getExtraDataMethod?.let { this.putAll(it()) }
            this["available_num"] = "0"
            this["card_type"] = cardType
        }
    }

    private fun setTrackExp(cardType: String) {
        val pageName = "/BrireTecMall.ali_dr.qa"
        val clkEventName = "/BrireTecMall.ali_dr.qa_ai_summary_activity_card_exp"
        trackExposure(
            pageName, clkEventName, spm = "a2jk0e.qa.ai_summary_activity_card.exp"
        ) {
            getExtraDataMethod?.let { this.putAll(it()) }
            this["available_num"] = "0"
            this["card_type"] = cardType
        }
    }

    /**
     * Click event for the secondary checkout row, which is only shown in the auth and qa branches.
     */
    private fun setTrackRechargeClk(cardType: String) {
        val pageName = "/BrireTecMall.ali_dr.qa"
        val clkEventName = "/BrireTecMall.ali_dr.qa_ai_summary_activity_card_recharge_clk"
        trackClicked(
            pageName, clkEventName, spm = "a2jk0e.qa.ai_summary_activity_card_recharge.clk"
        ) {
            getExtraDataMethod?.let { this.putAll(it()) }
            this["available_num"] = "0"
            this["card_type"] = cardType
        }
    }

    /**
     * messageId is only used when the questionnaire dialog is opened in the qa branch.
     */
    fun setBenefitInfo(benefitInfo: BenefitInfo, messageId: String) {
        // Storing Uninitialized resets the check below, so a later info equal to the earlier one
        // is rendered again.
        if (benefitInfo == BenefitInfo.Uninitialized) {
            visibility = View.GONE
            mBenefitInfo = benefitInfo
            return
        }
        // An info equal to the stored one is ignored. This avoids rebinding the views and sending
        // a second exposure event.
        if (mBenefitInfo == benefitInfo) {
            return
        }
        mBenefitInfo = benefitInfo
        // The mask is stored but stays hidden when the benefit is available.
        if (mBenefitInfo.isAIBenefitAvailable()) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // The view must already have a parent that gives it MarginLayoutParams; otherwise this
        // cast throws.
        val mlayoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams)
        mlayoutParams.apply {
            // Negative margin makes the mask overlap the content above it
            topMargin = (-100).dp2px()
            // Reassigning the params makes the parent apply the new margin.
            this@IntelligentEquityMaskView.layoutParams = this
        }

        // RegisterUser gets the member panel. Every other subtype gets the login tip instead.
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

        // If the attribute or remindDesc1 is null, the built-in text is used.
        tvIntelligentRemindDesc.text =
            mBenefitInfo.equityRemindInfo.attribute?.remindDesc1 ?: "解锁全部AI工具知识库等5项权益"

        // The remind state decides whether the action leads to settle-in, the questionnaire or recharge
        if (mBenefitInfo.equityRemindInfo.shouldRemind == true && mBenefitInfo.equityRemindInfo.attribute?.state == QaEquityType.AUTH.type) {
            tvIntelligentGotoNext.text =
                mBenefitInfo.equityRemindInfo.attribute?.remindDesc3 ?: "填写基本信息，激活1个月VIP权益"
            tvIntelligentGotoNext.click {
                open(
                    "/main/settleIn"
                )
                setTrackClk("auth")
            }
            llIntelligentGotoMember.visibility = View.VISIBLE
            llIntelligentGotoMember.click {
                open("/vip/checkoutPage")
                setTrackRechargeClk("auth")
            }
            setTrackExp("auth")
        } else if (mBenefitInfo.equityRemindInfo.shouldRemind == true && mBenefitInfo.equityRemindInfo.attribute?.state == QaEquityType.QA.type) {
            tvIntelligentGotoNext.text =
                mBenefitInfo.equityRemindInfo.attribute?.remindDesc3 ?: "填写反馈问卷，激活1个月VIP权益"
            tvIntelligentGotoNext.click {
                // The view's context must be an AppCompatActivity, because the dialog needs its
                // supportFragmentManager; any other context makes this cast throw.
                QaChatQuestionnaireSurveyDialog(
                    tvIntelligentGotoNext.context,
                    (tvIntelligentGotoNext.context as AppCompatActivity).supportFragmentManager,
                    messageId,
                    getExtraDataMethod
                ).show()
                setTrackClk("qa")
            }
            llIntelligentGotoMember.visibility = View.VISIBLE
            llIntelligentGotoMember.click {
                open("/vip/checkoutPage")
                setTrackRechargeClk("qa")
            }
            // The exposure event is sent at bind time, not when the view actually scrolls into
            // sight.
            setTrackExp("qa")
        } else {
            tvIntelligentGotoNext.text =
                mBenefitInfo.equityRemindInfo.attribute?.remindDesc3 ?: "立即续费，每天仅需1块钱"
            tvIntelligentGotoNext.click {
                open("/vip/checkoutPage")
                setTrackClk("recharge")
            }
            // The main button already opens checkout here, so the secondary row is hidden.
            llIntelligentGotoMember.visibility = View.GONE
            setTrackExp("recharge")
        }
    }

    /**
     * Passing null stops extra data from being merged into later events and from reaching dialogs
     * opened afterwards.
     */
    fun setGetExtraDataMethod(method: (() -> Map<String, String>)?) {
        getExtraDataMethod = method
    }
}
