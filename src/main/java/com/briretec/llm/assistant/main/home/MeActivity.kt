/*
 * Shows the signed-in user's profile page, filled in from two LiveData streams of MeViewModel: one
 * for user details and one for an authentication tip. onCreate inflates the layout, binds the
 * views, gives the avatar a stroked rounded frame and wires the navigation and tracking clicks,
 * then calls initViewModel to start observing. Each userInfo emission rewrites the header, the
 * authentication badge or failure banner, and the cached name, term, avatar URL and VIP flag. The
 * checkout click later forwards those cached values, so it sends whatever the last emission left,
 * or the defaults before any emission.
 */
package com.briretec.llm.assistant.main.home

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.fastjson.JSON
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.UserRoleType
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView

/**
 * 个人中心
 */
@Route(path = "/main/mine")
class MeActivity : SimpleBaseActivity<MeViewModel>() {

    /**
     * 顶部姓名
     */
    private lateinit var tvName: TextView

    /**
     * 顶部职务
     * 身份: 科室 职称
     */
    private lateinit var tvRole: TextView

    /**
     * 顶部手机号
     */
    private lateinit var tvPhone: TextView

    /**
     * 顶部个人信息
     */
    private lateinit var ivUserInfo: View

    /**
     * 医生认证状态
     * 0：没有认证信息
     * 1: 审核中
     * 2: 通过
     * 3: 审核不通过
     */
    private lateinit var tvAuth: TextView

    /**
     * 顶部头像
     */
    private lateinit var ivHeader: JKUrlImageView

    /**
     * 授权提示
     */
    private val tvAuthTip: TextView by lazy {
        // Lazy lookup, so it only works after setContentView; its first access happens inside the
        // tip observer.
        findViewById(R.id.tv_auth_tip)
    }

    /**
     * 提示不通过
     */
    private val llAuthFailTip: LinearLayout by lazy {
        // The click handler is attached once, on the first access, which happens when a userInfo
        // emission first reaches the authentication branch.
        findViewById<LinearLayout>(R.id.ll_auth_fail_tip).apply {
            click {
                open("/main/settleIn")
            }
        }
    }

    /**
     * 审核不通过原因
     */
    private val tvFailReason: TextView by lazy {
        findViewById(R.id.tv_fail_reason)
    }

    /**
     * 授权提示
     */
    private val llAuthTip: LinearLayout by lazy {
        // Like the failure banner, this is resolved lazily and both banners open the same
        // settle-in route; it is first touched by the tip observer.
        findViewById<LinearLayout>(R.id.ll_auth_tip).apply {
            click {
                open("/main/settleIn")
            }
        }
    }

    /**
     * 会员卡部分
     */
    private val llMemberCard: LinearLayout by lazy {
        findViewById(R.id.ll_member_card)
    }


    /**
     * 会员卡部分
     */
    private lateinit var clMemberCard: ConstraintLayout


    /**
     * 会员状态
     */
    private lateinit var tvMemberState: TextView

    /**
     * 会员状态：会员期限
     */
    private lateinit var tvMemberTerm: TextView

    /**
     * 会员状态：文献库
     */
    private lateinit var tvLiterature: TextView

    /**
     * 会员状态：文献库
     */
    private lateinit var ivLiterature: ImageView

    /**
     * 会员状态：知识库
     */
    private lateinit var tvKnowledge: TextView

    /**
     * 会员状态：知识库
     */
    private lateinit var ivKnowledge: ImageView

    /**
     * 会员状态：名家精选阅读
     */
    private lateinit var tvRead: TextView

    /**
     * 会员状态：名家精选阅读
     */
    private lateinit var ivRead: ImageView


    /**
     * 购买
     */
    private lateinit var tvPayFree: TextView

    /**
     * 是否会员
     */
    private var isVip: Boolean = false

    /**
     * 会员状态
     */
    private lateinit var ivVip: ImageView

    /**
     * Cached from the latest userInfo for the checkout click; it stays empty until the first
     * emission.
     */
    private var name = ""

    /**
     * Built in the userInfo observer: the end-date text for VIPs, otherwise the fixed invitation
     * text.
     */
    private var member_term = ""

    private var header_url = ""

    private fun initViewModel() {
        // 个人信息
        viewModel.userInfo.observe(this) {

            // Uses the same placeholder name as tvName below, so the header and the checkout page
            // show the same value.
            name = if (TextUtils.isEmpty(it.name)) "氢离子用户" else (it.name)

            header_url = if (TextUtils.isEmpty(it.userPicUrl)) "" else (it.userPicUrl)

            // 是否为会员
            isVip = it.isVip

            // 头像
            ivHeader.apply {
                // For a VIP whose whetherOpenVipFunction is exactly "true", the stroked frame from
                // onCreate is kept. For example, isVip true with "false", or isVip false, makes
                // the condition true, so the frame is replaced.
                setImageUrl(if (TextUtils.isEmpty(it.userPicUrl)) "" else (it.userPicUrl))
                // 非会员或未开启会员功能时，改用圆角头像框
                if (!isVip || "true" != it.whetherOpenVipFunction) {
                    // Drops the existing RoundRectFeature by class and adds one with the same 32dp
                    // radius but no stroke settings, so only the VIP case keeps the border.
                    removeFeature(RoundRectFeature::class.java)
                    val roundRectFeature = RoundRectFeature()
                    val radius = dp2px(32).toFloat()
                    roundRectFeature.setRadiusX(radius)
                    roundRectFeature.setRadiusY(radius)
                    addFeature(roundRectFeature)
                }
            }

            tvName.text =
                if (!TextUtils.isEmpty(it.name)) it.name else "氢离子用户"

            // Only the doctor role gets "department title", with "未知" in place of each blank part;
            // an empty department with title "主任医师" gives "未知 主任医师". Every other role gets empty
            // text.
            tvRole.text = if (it.userRole == UserRoleType.DOCTOR.value) {
                "${if (TextUtils.isEmpty(it.secondStDepartName)) "未知" else it.secondStDepartName} ${if (TextUtils.isEmpty(it.doctorTitle)) "未知" else it.doctorTitle}"
            } else ""

            tvPhone.text = if (!TextUtils.isEmpty(it.phone)) it.phone else "未知"

            member_term = if (isVip) {
                "有限期至${it.endDate}"
            } else {
                "开通会员享受以下权益"
            }

            // 个人认证相关
            when (it.authState) {
                // 未认证 0、4
                0, 4 -> {
                    // States 0 and 4 share the grey "未认证" badge. Every branch except 3 hides the
                    // failure banner, so a banner shown by an earlier state-3 emission is cleared
                    // when the state changes.
                    tvAuth.visibility = View.VISIBLE
                    tvAuth.text = "未认证"
                    tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_not)
                    tvAuth.setTextColor(resources.getColor(R.color.ah_aic_color_888888))
                    llAuthFailTip.visibility = View.GONE
                }

                // 认证中 1
                1 -> {
                    // State 1 shows the in-progress badge with its own background and color.
                    tvAuth.visibility = View.VISIBLE
                    tvAuth.text = "认证中"
                    tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth_in)
                    tvAuth.setTextColor(resources.getColor(R.color.ah_aic_color_f9a506))
                    llAuthFailTip.visibility = View.GONE
                }

                // 已认证 2
                2 -> {
                    // State 2 shows the verified badge in the primary color.
                    tvAuth.visibility = View.VISIBLE
                    tvAuth.text = "已认证"
                    tvAuth.setBackgroundResource(R.drawable.briretec_aichat_shape_rounded_border_bg_auth)
                    tvAuth.setTextColor(resources.getColor(R.color.colorPrimary))
                    llAuthFailTip.visibility = View.GONE
                }

                // 审核不通过 3
                3 -> {
                    // State 3 replaces the badge with the failure banner, which opens the
                    // settle-in route. The reason text is built as two spans, and only the
                    // trailing "去修改" gets the black foreground.
                    tvAuth.visibility = View.GONE
                    llAuthFailTip.visibility = View.VISIBLE
                    SpanUtils.with(tvFailReason)
                        .append("您上传的执医信息审核未通过，")
                        .append("去修改")
                        .setForegroundColor(resources.getColor(R.color.black))
                        .create()
                }

                else -> {
                    // Any other value hides both the badge and the failure banner.
                    tvAuth.visibility = View.GONE
                    llAuthFailTip.visibility = View.GONE
                }
            }

        }

        // 添加个人认证提示
        viewModel.userAutoTipInfoLiveData.observe(this) { data ->
            //需要根据用户状态,显示 认证 提示
            val showTips = data.NATIVE_DESCRIPTION
            // A null or blank description hides the tip and passes resource 0, which clears the
            // member card background. Otherwise the tip is shown and the card gets the corner8
            // shape drawable.
            if (showTips.isNullOrBlank()) {
                llAuthTip.visibility = View.GONE
                llMemberCard.setBackgroundResource(0)
            } else {
                llAuthTip.visibility = View.VISIBLE
                // Passes the whole description, a one-element list holding the highlight phrase, a
                // highlight color and two false flags to the helper, and shows the text it
                // returns.
                tvAuthTip.text =
                    TextHeightLight.matcherSearchTitle(
                        showTips,
                        arrayListOf(data.HIGHLIGTH_DESCRIPTION),
                        resources.getColor(R.color.ah_aic_color_8d3800),
                        false,
                        false
                    )
                llMemberCard.setBackgroundResource(R.drawable.briretec_aichat_shape_solidfff_corner8)
            }
        }
    }

    override fun getViewModelClass(): Class<MeViewModel> = MeViewModel::class.java

    /**
     * Also used as the page argument of every trackClicked call below.
     */
    override fun pageName(): String = "/BrireTecMall.ali_dr.my"

    override fun spmB(): String = "my"

    override fun isFragmentContainer(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every findViewById here and before any of the lazy properties are first
        // read.
        setContentView(R.layout.activity_me)

        StatusBarUtil.setTransparent(this)


        // 头像
        ivHeader = findViewById(R.id.iv_header)
        // The placeholder is set before any URL arrives from the observer.
        ivHeader.setPlaceHoldImageResId(R.drawable.briretec_aichat_icon_me_avatar)
        // Sets the default frame: a 2dp stroke and a 32dp corner radius on both axes, added to the
        // avatar inside apply. The userInfo observer may swap it for a plain one.
        RoundRectFeature()
            .apply {
                setStrokeColor(resources.getColor(R.color.ah_aic_color_fdcbab))
                setStrokeWidth(dp2px(2f))
                setStrokeEnable(true)
                val radius = dp2px(32).toFloat()
                setRadiusX(radius)
                setRadiusY(radius)
                ivHeader.addFeature(this)
            }

        tvName = findViewById(R.id.tv_name)
        // Caps the name at a third of the screen width, for example 360px on a 1080px-wide screen.
        tvName.maxWidth = getScreenWidth() / 3

        tvRole = findViewById(R.id.tv_role)
        tvPhone = findViewById(R.id.tv_phone)
        ivUserInfo = findViewById(R.id.iv_user_info)
        tvAuth = findViewById(R.id.tv_auth)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // 历史页
        findViewById<View>(R.id.ll_history).setOnClickListener {
            // Each entry follows the same pattern: it opens a route, then logs the click with this
            // page's name, an event name and an spm code.
            open("/history/record")
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.my_history_ent_clk",
                spm = "a2jk0e.my.history_ent.clk"
            )
        }

        // 我的知识库
        findViewById<View>(R.id.ll_knowledge).setOnClickListener {
            open("/knowledge/base")
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.my_knowledge_clk",
                spm = "a2jk0e.my.knowledge.clk"
            )
        }

        // 设置
        findViewById<View>(R.id.iv_setting).setOnClickListener {
            open("/main/setting")
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.my_option_ent_clk",
                spm = "a2jk0e.my.option_ent.clk"
            )
        }

        // 个人信息页
        findViewById<View>(R.id.cl_user_info).setOnClickListener {
            // The route is opened with the application context rather than this activity.
            val context: Application = GlobalConfig.getApplication()
            val params = hashMapOf<String, String>()
            // Before the first userInfo emission the map stays empty. Otherwise the current user
            // object is serialized with fastjson under "userInfo".
            if (viewModel.userInfo.value != null) {
                val userInfoJSON = JSON.toJSONString(viewModel.userInfo.value)
                params["userInfo"] = userInfoJSON
            }
            AHRouter.open(context, "/main/personal_center", params)
            trackClicked(
                pageName(),
                "/BrireTecMall.ali_dr.my_info_ent_clk",
                spm = "a2jk0e.my.info_ent.clk"
            )
        }

        // 会员部分
        clMemberCard = findViewById(R.id.cl_member_card)
        tvMemberState = findViewById(R.id.tv_member_state)
        tvMemberTerm = findViewById(R.id.tv_member_term)
        tvLiterature = findViewById(R.id.tv_literature)
        ivLiterature = findViewById(R.id.iv_literature)
        tvKnowledge = findViewById(R.id.tv_knowledge)
        ivKnowledge = findViewById(R.id.iv_knowledge)
        tvRead = findViewById(R.id.tv_read)
        ivRead = findViewById(R.id.iv_read)
        ivVip = findViewById(R.id.iv_vip)


        // Forwards the cached fields, with isVip as "true" or "false". These reflect the most
        // recent userInfo emission, or the initial defaults if none has arrived yet.
        tvPayFree = findViewById<TextView>(R.id.tv_pay_free).apply {
            click {
                val context: Application = GlobalConfig.getApplication()
                val params = hashMapOf<String, String>()
                params["name"] = name
                params["member_term"] = member_term
                params["header_url"] = header_url
                params["isVip"] = isVip.toString()
                AHRouter.open(context, "/vip/checkoutPage", params)
            }
        }

        // Must run last: the observers write to the lateinit views, which would throw if they were
        // read before the findViewById assignments above.
        initViewModel()

    }
}
