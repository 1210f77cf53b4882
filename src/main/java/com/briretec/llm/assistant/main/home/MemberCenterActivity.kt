/*
 * Runs a membership checkout page. The user's name, avatar, VIP flag and term come from intent
 * extras or cached user info, while package cards, pay methods, benefits and the auth tip come
 * from view-model LiveData observed in initView. Tapping a card writes a map with price text,
 * discount text, position and packageId into payPriceInfoLiveData, and tapping a pay method writes
 * payToolCodeLiveData. The pay button reads both back and asks the view model for pay info, and a
 * non-blank result is handed to PaymentManager.aliPay. The button is disabled for the whole
 * attempt and re-enabled on each path that ends it without leaving the page.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.RouteMap
import com.briretec.llm.assistant.main.home.recycleview.MemberBenefitsAdapter
import com.briretec.llm.assistant.main.home.recycleview.MemberSkuCardAdapter
import com.briretec.llm.assistant.main.home.recycleview.PayMethodAdapter
import com.briretec.llm.assistant.main.network.model.MemberBenefitCard
import com.briretec.llm.assistant.main.network.model.PayMethodItem
import com.briretec.llm.assistant.main.payment.PaymentCallback
import com.briretec.llm.assistant.main.payment.PaymentError
import com.briretec.llm.assistant.main.payment.PaymentManager
import com.briretec.llm.assistant.main.payment.PaymentResult
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.PayInfoAgreementDialog
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

import de.greenrobot.event.EventBus

import com.chad.library.adapter4.BaseQuickAdapter

/**
 * ARouter registers the activity under this path, so it can be opened by path as well as by class.
 */
@Route(path = "/vip/checkoutPage")
class MemberCenterActivity : BaseActivity<MemberCenterRepository, MemberCenterViewModel>() {

    /**
     * Groups the five values doWechatPay passes to PaymentManager.wechatPay, one field per named
     * argument.
     */
    data class WxPayInfo(
        val partnerId: String,
        val prepayId: String,
        val nonceStr: String,
        val timeStamp: String,
        val sign: String
    )

    /**
     * Set in attachBaseContext from the system configuration before night mode is forced off, so
     * it still records whether the device was in night mode; applyDarkOverlay reads it.
     */
    private var shouldShowDarkOverlay = false
    /**
     * Disabled at the start of each pay tap; re-enabled on dialog refusal, missing pay values,
     * blank or null pay info, payment failure, or a pay-success event.
     */
    private lateinit var tvMemberPay: TextView
    private lateinit var tvDiscount: TextView
    private lateinit var ivVip: ImageView
    /**
     * Its selected state is the agreement flag: when selected, the pay button skips the agreement
     * dialog.
     */
    private lateinit var ivAgree: ImageView

    /**
     * Card taps write the same map shape the equity-card observer writes, so the
     * payPriceInfoLiveData observer alone updates button text, discount and highlight. Example:
     * tapping index 2 with price 98 and discount 30 yields "…¥98", "已减¥30" and position 2. A null
     * price or discount leaves nothing after "¥".
     */
    private val memberBenefitCardAdapter: MemberSkuCardAdapter by lazy {
        MemberSkuCardAdapter(ArrayList()).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<MemberBenefitCard> {
                override fun onClick(
                    adapter: BaseQuickAdapter<MemberBenefitCard, *>,
                    view: View,
                    position: Int
                ) {
                    viewModel.payPriceInfoLiveData.value = ArrayMap<String, Any>().apply {
                        put(
                            "payInfoPrice",
                            "确认协议并支付¥${adapter.items[position].packagePayPrice ?: ""}"
                        )
                        put("discountInfo", "已减¥${adapter.items[position].discountAmount ?: ""}")
                        put("position", position)
                        // A null packageId is stored as "", so the map value is always a String
                        // for the "as? String" reads in the pay paths.
                        put("packageId", adapter.items[position].packageId ?: "")
                    }
                }
            })
        }
    }
    private val payMethodAdapter: PayMethodAdapter by lazy {
        PayMethodAdapter(ArrayList()).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<PayMethodItem> {
                override fun onClick(
                    adapter: BaseQuickAdapter<PayMethodItem, *>,
                    view: View,
                    position: Int
                ) {
                    // The chosen tool code lives in the view model, while setSelect only moves the
                    // row highlight.
                    viewModel.payToolCodeLiveData.value = adapter.items[position].payToolCode
                    setSelect(position)
                }
            })
        }
    }

    private val memberBenefitsAdapter: MemberBenefitsAdapter by lazy {
        MemberBenefitsAdapter(ArrayList())
    }

    /**
     * On refusal only the button is re-enabled and the box stays unchecked. On agreement, pay info
     * is requested when both the tool code and packageId are present; otherwise the button is
     * re-enabled. In both agreement cases the box is then checked, so the next tap skips the
     * dialog.
     */
    private val mPayInfoAgreementDialog: PayInfoAgreementDialog by lazy {
        PayInfoAgreementDialog(this, supportFragmentManager) { isAgree ->
            if (!isAgree) {
                tvMemberPay.isEnabled = true
                return@PayInfoAgreementDialog
            }
            val payToolCode = viewModel.payToolCodeLiveData.value as? String
            val packageId = (viewModel.payPriceInfoLiveData.value as? ArrayMap<String, Any>)?.get("packageId") as? String
            if (payToolCode != null && packageId != null) {
                viewModel.getPayInfo(payToolCode, packageId)
            } else {
                tvMemberPay.isEnabled = true
            }
            ivAgree.isSelected = true
        }
    }

    private val rvPayMethodList: RecyclerView by lazy {
        findViewById(R.id.rv_pay_method_list)
    }

    private val llLay: LinearLayout by lazy {
        findViewById(R.id.ll_lay)
    }

    /**
     * Intent extra first; otherwise cached user info, where a throwing read is logged and treated
     * as no user, ending at the default name.
     */
    private val name by lazy {
        intent.getStringExtra("name") ?: run {
            // 读取用户信息出错时按无用户信息处理
            val userInfo: UserInfoCheckOutData? = try {
                AppGlobals.userInfo
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            userInfo?.name ?: "氢离子用户"
        }
    }

    /**
     * First read when initView fills tv_member_term; a VIP with no cached endDate gets the prefix
     * with an empty date.
     */
    private val member_term by lazy {
        if (isVip) {
            val userInfo: UserInfoCheckOutData? = try {
                AppGlobals.userInfo
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            "会员有效期至${userInfo?.endDate ?: ""}"
        } else {
            "您当前还未开通会员"
        }
    }

    /**
     * Intent extra first, then the cached avatar URL, then "", which leaves the placeholder set in
     * initView.
     */
    private val header_url by lazy {
        intent.getStringExtra("header_url") ?: run {
            val userInfo: UserInfoCheckOutData? = try {
                AppGlobals.userInfo
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            userInfo?.userPicUrl ?: ""
        }
    }
    /**
     * Whatever value is found is turned into text and parsed, so only "true" in any letter case
     * counts as VIP; "1" or "yes" give false.
     */
    private val isVip by lazy {
        (intent.getStringExtra("isVip") ?: DoctorInfoCacheManager.getInstance().isVip).toString().toBoolean()
    }

    /**
     * The click handler is attached on first access, which happens in the auth-tip observer.
     */
    private val llAuthTip by lazy {
        findViewById<LinearLayout>(R.id.ll_auth_tip).apply {
            click {
                open("/main/settleIn")
            }
        }
    }
    private val tvAuthTip by lazy {
        findViewById<TextView>(R.id.tv_auth_tip)
    }
    private val ivAuthTip by lazy {
        findViewById<JKUrlImageView>(R.id.iv_auth_tip)
    }

    /**
     * Shared by both pay entry points. Success expects payOrderNoLiveData to already hold a String
     * order number and passes it to the view model for the server check.
     */
    private val callback = object : PaymentCallback {
        override fun onPaymentSuccess(result: PaymentResult) {
            // 处理支付成功
            viewModel.handlePaymentServerResult(viewModel.payOrderNoLiveData.value as String)
        }

        // Failure re-enables the button, logs the pay type and message, and shows the message to
        // the user.
        override fun onPaymentFailure(result: PaymentResult) {
            // 处理支付失败
            tvMemberPay.isEnabled = true
            loge("${result.paymentType} 支付失败：${result.message}")
            toast("支付失败：${result.message}")
            // Network and payment errors map to "FAILED", cancel to "CANCEL", and any other code
            // also to "FAILED".
            val action = when (result.errorCode) {
                PaymentError.NETWORK_ERROR.code, PaymentError.PAYMENT_ERROR.code
                    -> "FAILED"

                PaymentError.PAYMENT_CANCEL.code
                    -> "CANCEL"

                else -> "FAILED"
            }
        }
    }

    /**
     * Needs setContentView to have run first, because it looks up the overlay view.
     */
    private fun applyDarkOverlay() {
        findViewById<View>(R.id.view_dark_overlay).setVisibility(
            if (shouldShowDarkOverlay) View.VISIBLE else View.GONE
        )
    }

    private fun isNightMode(configuration: Configuration): Boolean {
        // Only the night bits are compared, so UI_MODE_NIGHT_UNDEFINED counts as day.
        return (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Records the real night state, then clears the night bits and sets NIGHT_NO so day resources
     * load; the overlay alone supplies the dark look. Example: uiMode 0x21 (normal type, night
     * yes) becomes 0x11.
     */
    override fun attachBaseContext(newBase: Context) {
        shouldShowDarkOverlay = isNightMode(newBase.resources.configuration)
        val configuration = Configuration(newBase.resources.configuration).apply {
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                    Configuration.UI_MODE_NIGHT_NO
        }
        super.attachBaseContext(newBase.createConfigurationContext(configuration))
    }

    override fun getViewModelClass(): Class<MemberCenterViewModel> =
        MemberCenterViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is laid out under a transparent status bar with dark icons, which is why
        // initView adds the status-bar height to the content's top margin.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        // Order matters: views must exist before initView looks them up, observers must be
        // registered before initData issues requests, and EventBus registration comes last.
        setContentView(R.layout.activity_member_center)
        initView()
        applyDarkOverlay()
        initData()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the event bus no longer delivers to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus delivers to this onEventMainThread method on the main thread. An event with
     * showToast false is ignored, so the page stays and the button keeps its state; otherwise it
     * shows the event text or the default text and closes.
     */
    fun onEventMainThread(event: MemberPaySuccessEvent) {
        if (!event.showToast) return
        tvMemberPay.isEnabled = true
        if (!event.paySuccessShowText.isNullOrBlank()) {
            toast(event.paySuccessShowText)
        } else {
            toast("开通会员服务成功")
        }
        finish()
    }

    /**
     * runCatching swallows exceptions thrown synchronously by either request, so the page still
     * opens; pageLoading is set true, then false after both calls return.
     */
    private fun initData() {
        viewModel.pageLoading.value = true
        runCatching {
            viewModel.equityCardQuery()
            viewModel.getPayMethodInfo("PHONE_ANDROID")
        }
        viewModel.pageLoading.value = false
    }

    private fun initView() {
        val ivTopBack = findViewById<View>(R.id.iv_top_back)
        (ivTopBack.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The header image spans the screen at an 8:15 height ratio, e.g. 1080 px wide gives
            // 576 px tall.
            width = getScreenWidth()
            height = getScreenWidth() * 8 / 15
        }.let(ivTopBack::setLayoutParams)
        val clContent = findViewById<View>(R.id.cl_content)
        (clContent.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Because content draws under the status bar, the top margin is the status-bar height
            // plus 22dp.
            topMargin = StatusBarUtil.getStatusBarHeight(this@MemberCenterActivity) + 22.dp2px()
        }.let(clContent::setLayoutParams)

        // RecyclerView用于显示会员权益
        val rvSkuList = findViewById<RecyclerView>(R.id.rv_sku_list)
        // 创建一个横向的LayoutManager
        rvSkuList.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // 设置适配器
        rvSkuList.adapter = memberBenefitCardAdapter

        rvPayMethodList.layoutManager = LinearLayoutManager(this)
        rvPayMethodList.adapter = payMethodAdapter

        // RecyclerView 用于显示会员权益
        val rvBenefitsList = findViewById<RecyclerView>(R.id.rv_benefits_list)
        rvBenefitsList.layoutManager = LinearLayoutManager(this)
        rvBenefitsList.adapter = memberBenefitsAdapter

        // Button用于触发支付
        tvMemberPay = findViewById<TextView>(R.id.tv_member_pay).apply {
            // The button is disabled first to block repeat taps. With the box unchecked, the
            // dialog takes over and its callback decides whether to request pay info.
            click {
                tvMemberPay.isEnabled = false
                if (!ivAgree.isSelected) {
                    mPayInfoAgreementDialog.show()
                    return@click
                }
                // Both values must already be set: the pay tool code from the pay-method list and
                // packageId from the selected card. If either is missing, the button is enabled again.
                val payToolCode = viewModel.payToolCodeLiveData.value as? String
                val packageId = (viewModel.payPriceInfoLiveData.value as? ArrayMap<String, Any>)?.get("packageId") as? String
                if (payToolCode == null || packageId == null) {
                    tvMemberPay.isEnabled = true
                    return@click
                }
                viewModel.getPayInfo(payToolCode, packageId)
            }
        }
        // 优惠金额
        tvDiscount = findViewById<TextView>(R.id.tv_discount)
        // vip
        ivVip = findViewById<ImageView>(R.id.iv_vip)
        //已阅读协议
        ivAgree = findViewById<ImageView>(R.id.iv_agree)
        // The checkbox is small, so its touch area is enlarged by 20dp, and the label next to it
        // toggles the same state.
        ivAgree.expandTouchView(20.dp2px())
        ivAgree.isSelected = false
        ivAgree.click { ivAgree.isSelected = !ivAgree.isSelected }
        findViewById<TextView>(R.id.tv_agree).apply {
            expandTouchView()
            click { ivAgree.isSelected = !ivAgree.isSelected }
        }

        // 返回按钮点击
        findViewById<View>(R.id.iv_back).apply {
            expandTouchView()
            click { finish() }
        }
        // 激活码 bar
        findViewById<View>(R.id.tv_redeem_code).apply {
            expandTouchView()
            click {
                open(RouteMap.Web.vipRedeem)
            }
        }
        // 名称
        findViewById<TextView>(R.id.tv_name).apply {
            // ifBlank also covers a name extra that is present but blank.
            text = name.ifBlank { "氢离子用户" }
            if (isVip) {
                setTextColor(
                    resources.getColor(R.color.ah_aic_member_center_vip_text)
                )
                ivVip.visibility = View.VISIBLE
            } else {
                setTextColor(
                    resources.getColor(R.color.ah_aic_member_center_text_primary)
                )
                ivVip.visibility = View.INVISIBLE
            }
        }
        // 用户协议路由
        findViewById<View>(R.id.tv_service_agree).apply {
            click {
                // Opens the user agreement page through the router with a fixed address.
                AHRouter.open(
                    this@MemberCenterActivity,
                    "https://terms.alicdn.com/legal-agreement/terms/c_end_product_protocol/20250123221537406/20250123221537406.html?hideNaviBarRightItem=1"
                )
            }
        }
        // 会员时长
        findViewById<TextView>(R.id.tv_member_term).apply {
            text = member_term
        }
        // 头像
        findViewById<JKUrlImageView>(R.id.iv_header).apply {
            setPlaceHoldImageResId(R.drawable.briretec_aichat_icon_me_avatar)
            setImageUrl(header_url)
            // Corners get a 32dp radius for everyone; only VIPs get the 1.5dp stroke.
            addFeature(RoundRectFeature().apply {
                if (isVip) {
                    strokeColor = resources.getColor(R.color.ah_aic_member_center_avatar_stroke)
                    strokeWidth = 1.5F.dp2px()
                    strokeEnable = true
                }
                radiusX = 32.dp2px().toFloat()
                radiusY = 32.dp2px().toFloat()
            })
        }

        // Shows the content block, and for a non-empty card list preselects card 0 by writing the
        // same map shape as a card tap. An empty card or benefit list leaves that adapter's
        // current items.
        viewModel.equityCardInfoLiveData.observe(this) {
            llLay.visibility = View.VISIBLE
            if (!it.memberBenefitCards.isNullOrEmpty()) {
                memberBenefitCardAdapter.submitList(it.memberBenefitCards)
                viewModel.payPriceInfoLiveData.value = ArrayMap<String, Any>().apply {
                    put(
                        "payInfoPrice",
                        "确认协议并支付¥${it.memberBenefitCards[0].packagePayPrice ?: ""}"
                    )
                    put("discountInfo", "已减¥${it.memberBenefitCards[0].discountAmount ?: ""}")
                    put("position", 0)
                    put("packageId", it.memberBenefitCards[0].packageId ?: "")
                }
            }
            if (!it.memberBenefitItems.isNullOrEmpty()) {
                memberBenefitsAdapter.submitList(it.memberBenefitItems)
            }
        }
        viewModel.payPriceInfoLiveData.observe(this) {
            // These casts need all three keys with these types; both writers of the map put all
            // four.
            tvMemberPay.text = it["payInfoPrice"] as String
            tvDiscount.text = it["discountInfo"] as String
            memberBenefitCardAdapter.setSelect(it["position"] as Int)
        }
        // The let block always yields Unit, so the run branch fires only when payInfo is null. A
        // blank string re-enables the button inside let, and a non-blank one goes to doAlipay,
        // whose result arrives in callback.
        viewModel.payInfoLiveData.observe(this) {
            val payInfo = it.payInfo
            payInfo?.let {
                if (it.isBlank()) {
                    tvMemberPay.isEnabled = true
                    return@let
                }
                doAlipay(it)
                return@observe
            } ?: run {
                tvMemberPay.isEnabled = true
            }
        }
        // Each new list resets the tool code to the first method, without calling setSelect on the
        // adapter.
        viewModel.payMethodInfoLiveData.observe(this) {
            payMethodAdapter.submitList(it)
            // When the list is not empty, the first pay method becomes the default tool code.
            if (!it.isNullOrEmpty()) {
                viewModel.payToolCodeLiveData.value = it[0].payToolCode
            }
        }
        //会员认证标签
        viewModel.userAutoTipInfoLiveData.observe(this) {
            // A blank description hides the tip. Otherwise it is shown with the remote icon, or a
            // local VIP tag when ICON is blank.
            if (it.NATIVE_DESCRIPTION_2.isNullOrBlank()) {
                llAuthTip.visibility = View.GONE
            } else {
                llAuthTip.visibility = View.VISIBLE
                tvAuthTip.text = it.NATIVE_DESCRIPTION_2
                if (it.ICON.isNullOrBlank()) {
                    ivAuthTip.setImageResource(R.drawable.briretec_aichat_icon_vip_active_tag)
                } else {
                    ivAuthTip.setRawImageUrl(it.ICON)
                }
            }
        }
    }

    /**
     * Passes each WxPayInfo field to the matching named argument, with the shared callback.
     */
    private fun doWechatPay(payInfo: WxPayInfo) {
        PaymentManager.wechatPay(
            activity = this,
            partnerId = payInfo.partnerId,
            prepayId = payInfo.prepayId,
            nonceStr = payInfo.nonceStr,
            timeStamp = payInfo.timeStamp,
            sign = payInfo.sign,
            callback = callback
        )
    }

    /**
     * Hands the order string to PaymentManager with the shared callback, so success and failure go
     * through callback.
     */
    private fun doAlipay(orderInfo: String) {
        PaymentManager.aliPay(
            this,
            orderInfo,
            callback = callback,
        )
    }
}
