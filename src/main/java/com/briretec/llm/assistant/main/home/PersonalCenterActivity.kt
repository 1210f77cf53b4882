/*
 * Shows the user's profile screen and keeps it in step with the view model's userInfo. onCreate
 * binds every view to a lateinit field and wires the click targets. It then calls initViewModel
 * and finally seeds viewModel.userInfo from the JSON "userInfo" intent extra. Each userInfo
 * emission relabels and fills the profile rows according to userRole, then sets phone, email,
 * membership row, avatar and authentication row. Picking a new avatar goes through editAvatar,
 * which passes the chosen image to viewModel.saveAvatar.
 */
package com.briretec.llm.assistant.main.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.AlbumPickerDialogFragment
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.UserRoleType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.taobao.uikit.feature.features.ImageShapeFeature

/**
 * Registered with ARouter under this path, so it can be opened by path rather than by class.
 */
@Route(path = "/main/personal_center")
class PersonalCenterActivity : BaseActivity<PersonalCenterRepository, PersonalCenterViewModel>() {

    /**
     * All view fields are lateinit and assigned in onCreate; reading one before its findViewById
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var ivHeader: JKUrlImageView
    private lateinit var tvPhone: TextView
    private lateinit var tvEmail: TextView
    private lateinit var llEmailEmpty: LinearLayout
    private lateinit var tvName: TextView
    private lateinit var tvHospital: TextView
    private lateinit var tvDepartment: TextView
    private lateinit var tvDoctorTitle: TextView
    /**
     * authNot, authFail and authSuccess are the status badges of the authentication row; each
     * handled authState branch shows exactly one of them.
     */
    private lateinit var authFail: View
    private lateinit var authSuccess: TextView
    private lateinit var authNot: View
    private lateinit var authActivity: View
    private lateinit var authRow: View
    private lateinit var personalNameTip: TextView
    private lateinit var personalHospitalTip: TextView
    private lateinit var personalDepartmentTip: TextView
    private lateinit var personalDoctorTitleTip: TextView
    /**
     * Whole-row containers toggled per role; the Tip views are row labels, and the value views are
     * reused with a different meaning for each role.
     */
    private lateinit var personalNameRow: ConstraintLayout
    private lateinit var personalHospitalRow: ConstraintLayout
    private lateinit var personalDepartmentRow: ConstraintLayout
    private lateinit var personalDoctorTitleRow: ConstraintLayout
    private lateinit var personalDoctorAuthRowName: TextView
    private lateinit var vipRow: View
    private lateinit var tvVipTitle: TextView
    private lateinit var tvVipExpire: TextView
    private lateinit var tvVipAction: TextView
    override var isSetImmersive: Boolean = true

    override fun getViewModelClass(): Class<PersonalCenterViewModel> {
        return PersonalCenterViewModel::class.java
    }

    /**
     * Opens the album picker with arguments 1 and true and hands only the first component of the
     * first picked item to saveAvatar; an empty selection does nothing.
     */
    private fun editAvatar() {
        AlbumPickerDialogFragment.show(supportFragmentManager, 1, true) { list ->
            if (list.isNotEmpty()) {
                viewModel.saveAvatar(list[0].first)
            }
        }
    }

    private fun initViewModel() {
        // Rebuilds the whole profile on each emission; a null value is ignored, so the views keep
        // whatever the previous non-null user showed.
        viewModel.userInfo.observe(this) {
            if (it == null) return@observe
            // All four rows are made visible first because an earlier emission for another role
            // may have hidden some; each role branch then hides only the rows it does not use.
            personalNameRow.visibility = View.VISIBLE
            personalHospitalRow.visibility = View.VISIBLE
            personalDepartmentRow.visibility = View.VISIBLE
            personalDoctorTitleRow.visibility = View.VISIBLE
            // Doctors and nurses share the same four labels and differ only in where the title
            // comes from and in the auth row caption. Null and empty strings both fall back to
            // placeholder text through TextUtils.isEmpty.
            if (it.userRole == UserRoleType.DOCTOR.value || it.userRole == UserRoleType.NURSE.value) {
                personalNameTip.text = "姓名"
                personalHospitalTip.text = "医院"
                personalDepartmentTip.text = "科室"
                personalDoctorTitleTip.text = "职称"
                tvName.text = if (!TextUtils.isEmpty(it.name)) it.name else "氢离子用户"
                tvHospital.text = if (TextUtils.isEmpty(it.hospitalName)) "未知" else it.hospitalName
                if (it.userRole == UserRoleType.NURSE.value) {
                    // The nurse title comes from the nested nurse object; a null nurse gives the
                    // same placeholder as an empty title.
                    tvDoctorTitle.text = if (it.nurse != null && !TextUtils.isEmpty(it.nurse.nurseTitle)) it.nurse.nurseTitle else "未知"
                    personalDoctorAuthRowName.text = "护士认证"
                } else {
                    tvDoctorTitle.text = if (TextUtils.isEmpty(it.doctorTitle)) "未知" else it.doctorTitle
                    personalDoctorAuthRowName.text = "执医认证"
                }
                tvDepartment.text = if (TextUtils.isEmpty(it.secondStDepartName)) "未知" else it.secondStDepartName
            } else if (it.userRole == UserRoleType.PHARMACIST.value) {
                // Pharmacists get no department row, so its label and value are left as they were.
                personalDepartmentRow.visibility = View.GONE
                personalNameTip.text = "姓名"
                personalHospitalTip.text = "医院"
                personalDoctorTitleTip.text = "职称"
                tvName.text = if (!TextUtils.isEmpty(it.name)) it.name else "氢离子用户"
                tvHospital.text = if (TextUtils.isEmpty(it.hospitalName)) "未知" else it.hospitalName
                tvDoctorTitle.text = if (it.pharmacist != null && !TextUtils.isEmpty(it.pharmacist.pharmacistTitle)) it.pharmacist.pharmacistTitle else "未知"
                personalDoctorAuthRowName.text = "药师认证"
            } else if (it.userRole == UserRoleType.MEDICAL_STUDENT.value) {
                personalNameTip.text = "姓名"
                // For medical students the same rows are reused: hospital shows school, department
                // shows major and title shows education, all read from medicalStudent with a
                // null-safe fallback.
                personalHospitalTip.text = "学校"
                personalDepartmentTip.text = "专业"
                personalDoctorTitleTip.text = "学历"
                tvName.text = if (!TextUtils.isEmpty(it.name)) it.name else "氢离子用户"
                tvHospital.text = if (it.medicalStudent != null && !TextUtils.isEmpty(it.medicalStudent.school)) it.medicalStudent.school else "未知"
                tvDoctorTitle.text = if (it.medicalStudent != null && !TextUtils.isEmpty(it.medicalStudent.education)) it.medicalStudent.education else "未知"
                tvDepartment.text = if (it.medicalStudent != null && !TextUtils.isEmpty(it.medicalStudent.major)) it.medicalStudent.major else "未知"
                personalDoctorAuthRowName.text = "医学生认证"
            } else if (it.userRole == UserRoleType.OTHER.value) {
                // Other users get no title row; the hospital and department rows show workplace
                // and workDepartment from otherDoctor.
                personalDoctorTitleRow.visibility = View.GONE
                personalNameTip.text = "姓名"
                personalHospitalTip.text = "单位"
                personalDepartmentTip.text = "部门"
                tvName.text = if (!TextUtils.isEmpty(it.name)) it.name else "氢离子用户"
                tvHospital.text = if (it.otherDoctor != null && !TextUtils.isEmpty(it.otherDoctor.workplace)) it.otherDoctor.workplace else "未知"
                tvDepartment.text = if (it.otherDoctor != null && !TextUtils.isEmpty(it.otherDoctor.workDepartment)) it.otherDoctor.workDepartment else "未知"
                personalDoctorAuthRowName.text = "认证"
            } else {
                // Any role value not matched above hides all four rows, leaving only phone, email,
                // membership, avatar and authentication.
                personalNameRow.visibility = View.GONE
                personalHospitalRow.visibility = View.GONE
                personalDepartmentRow.visibility = View.GONE
                personalDoctorTitleRow.visibility = View.GONE
            }

            tvPhone.text = if (TextUtils.isEmpty(it.phone)) "未知" else it.phone
            // Email toggles between the value text and the empty-state layout, so exactly one of
            // the two is visible.
            if (TextUtils.isEmpty(it.email)) {
                tvEmail.visibility = View.GONE
                llEmailEmpty.visibility = View.VISIBLE
            } else {
                tvEmail.text = it.email
                tvEmail.visibility = View.VISIBLE
                llEmailEmpty.visibility = View.GONE
            }

            val vipEntity = it.memberModule
            // The membership row needs both the string flag equal to "true" and a non-null
            // memberModule; each missing text falls back to a default, and a missing content
            // becomes an empty string.
            if ("true" == it.whetherOpenVipFunction && vipEntity != null) {
                vipRow.visibility = View.VISIBLE
                tvVipTitle.text = vipEntity.title ?: "氢离子会员"
                tvVipExpire.text = vipEntity.content ?: ""
                tvVipAction.text = vipEntity.actionText ?: "去查看"
            } else {
                vipRow.visibility = View.GONE
            }

            // A null userPicUrl is normalised to an empty string before it is passed on.
            ivHeader.setImageUrl(if (TextUtils.isEmpty(it.userPicUrl)) "" else it.userPicUrl)
            // The ImageShapeFeature is stripped unless isVip is true and whetherOpenVipFunction
            // equals "true".
            if (!(it.isVip && "true" == it.whetherOpenVipFunction)) {
                ivHeader.removeFeature(ImageShapeFeature::class.java)
            }

            // States 0 and 4 show the not-authenticated badge and 3 the failure badge, and all
            // three make the row open the settle-in route. States 1 and 2 show the success badge
            // with their own text and colour and clear the row's click listener. Any other value
            // leaves the badges and listener from the previous emission.
            when (it.authState) {
                0, 4 -> {
                    authRow.click {
                        open("/main/settleIn")
                    }
                    authNot.visibility = View.VISIBLE
                    authFail.visibility = View.GONE
                    authSuccess.visibility = View.GONE
                }

                1 -> {
                    authRow.setOnClickListener(null)
                    authNot.visibility = View.GONE
                    authFail.visibility = View.GONE
                    authSuccess.visibility = View.VISIBLE
                    authSuccess.text = "认证中"
                    authSuccess.setTextColor(resources.getColor(R.color.token_warning))
                }

                2 -> {
                    authRow.setOnClickListener(null)
                    authNot.visibility = View.GONE
                    authFail.visibility = View.GONE
                    authSuccess.visibility = View.VISIBLE
                    authSuccess.text = "已认证"
                    authSuccess.setTextColor(resources.getColor(R.color.token_success))
                }

                3 -> {
                    authRow.click {
                        open("/main/settleIn")
                    }
                    authNot.visibility = View.GONE
                    authFail.visibility = View.VISIBLE
                    authSuccess.visibility = View.GONE
                }
            }
        }
        // The activity badge appears only when NATIVE_DESCRIPTION_2 has non-blank text; null
        // counts as blank.
        viewModel.userAutoTipInfoLiveData.observe(this) {
            authActivity.visibility = if (it.NATIVE_DESCRIPTION_2.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before the findViewById lookups below, which search this layout.
        setContentView(R.layout.activity_personal_center)
        findViewById<View>(R.id.personal_toolbar_back).click { finish() }

        ivHeader = findViewById(R.id.settings_personal_header)
        ivHeader.setPlaceHoldImageResId(R.drawable.briretec_aichat_icon_me_avatar)
        // Corners are rounded with a radius of 21 dp converted to pixels.
        ivHeader.setRoundCornerViewFeature(dp2px(21).toFloat())
        ivHeader.click { editAvatar() }

        tvPhone = findViewById(R.id.personal_phone_no)
        tvEmail = findViewById(R.id.personal_email_no)
        llEmailEmpty = findViewById(R.id.personal_email_empty)

        tvName = findViewById(R.id.personal_name)
        tvHospital = findViewById(R.id.personal_hospital)
        tvDepartment = findViewById(R.id.personal_department)
        tvDoctorTitle = findViewById(R.id.personal_doctor_title)
        authFail = findViewById(R.id.personal_doctor_auth_status_fail)
        authSuccess = findViewById(R.id.personal_doctor_auth_status_success)
        authNot = findViewById(R.id.personal_doctor_auth_status_not)
        authActivity = findViewById(R.id.personal_doctor_auth_activity)
        authRow = findViewById(R.id.personal_doctor_auth_row)
        personalNameTip = findViewById(R.id.personal_name_tip)
        personalHospitalTip = findViewById(R.id.personal_hospital_tip)
        personalDepartmentTip = findViewById(R.id.personal_department_tip)
        personalDoctorTitleTip = findViewById(R.id.personal_doctor_title_tip)
        personalNameRow = findViewById(R.id.personal_name_row)
        personalHospitalRow = findViewById(R.id.personal_hospital_row)
        personalDepartmentRow = findViewById(R.id.personal_department_row)
        personalDoctorTitleRow = findViewById(R.id.personal_doctor_title_row)
        personalDoctorAuthRowName = findViewById(R.id.personal_doctor_auth_row_name)
        vipRow = findViewById(R.id.personal_vip_row)
        tvVipTitle = findViewById(R.id.personal_vip_title)
        tvVipExpire = findViewById(R.id.personal_vip_expire)
        tvVipAction = findViewById(R.id.personal_vip_action)
        // The action layout, not tvVipAction itself, takes the click and opens the checkout route.
        findViewById<View>(R.id.personal_vip_action_layout).click {
            open("/vip/checkoutPage")
        }
        findViewById<View>(R.id.personal_follow_row).click {
            // The follow page switches between a pre-release host and a production host depending
            // on AppGlobals.isDebug.
            open(if (AppGlobals.isDebug) "https://pre.medfollow.example/app/doctor-msg-app/my-follow?hideTopBar=1" else "https://www.medfollow.example/app/doctor-msg-app/my-follow?hideTopBar=1")
        }
        findViewById<View>(R.id.personal_email_row).click {
            startActivity(Intent(this, ModifyEmailActivity::class.java).apply {
                // The current email is read from userInfo at click time, so it reflects the latest
                // emission; an empty string is sent when nothing is loaded.
                putExtra("email", viewModel.userInfo.value?.email ?: "")
            })
        }
        // initViewModel runs only after every lateinit view is bound, since its observers write to
        // all of them.
        initViewModel()
        // Prefill with the user info passed in as JSON; a parse failure is logged and yields null
        val userInfo = intent.getStringExtra("userInfo")
        if (!TextUtils.isEmpty(userInfo)) {
            // A null or empty extra skips this block, leaving userInfo with whatever value the
            // view model already holds.
            viewModel.userInfo.value = userInfo?.let { json ->
                try {
                    _gson.fromJson(json, UserInfoCheckOutData::class.java)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
            }
        }
    }
}
