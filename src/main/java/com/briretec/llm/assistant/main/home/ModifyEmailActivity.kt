/*
 * Lets the user edit an email address and submit it through a remote update call. onCreate fills
 * the field from the "email" intent extra and wires the confirm button to a view-model coroutine.
 * That coroutine validates the input, then suspends in requestModifyEmail until the callback-based
 * mtop request resumes it with an MtopResult. A successful result whose data reports true closes
 * the screen; any other outcome shows a failure toast and hides the loading indicator.
 */
package com.briretec.llm.assistant.main.home

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.UpdateUserInfoInData
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

class ModifyEmailActivity: SimpleBaseActivity<SimpleViewModel>() {

    /**
     * Read lazily on first access in onCreate; null when the intent carries no "email" extra.
     */
    private val email: String? by lazy { intent.getStringExtra("email") }

    private lateinit var etEmail: EditText

    override fun getViewModelClass(): Class<SimpleViewModel> = SimpleViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modiy_email)
        etEmail = findViewById<EditText>(R.id.et_email).apply { setText(email) }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            // Validation runs inside the coroutine so return@launch ends the click without sending
            // a request; emptiness is checked before format so each case gets its own toast.
            viewModel.launch {
                val emailStr = etEmail.text.toString()
                if (emailStr.isEmpty()) {
                    toast("请输入邮箱")
                    return@launch
                }
                if (!isEmail(emailStr)) {
                    toast("邮箱格式不正确")
                    return@launch
                }
                requestModifyEmail(emailStr)
            }
        }
    }

    fun isEmail(email: String): Boolean {
        val emailRegex =
            "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+\$"
        return email.matches(emailRegex.toRegex())
    }

    private val mtop: MtopBusiness = MtopBusiness()

    /**
     * Loading is dismissed only on failure, because success finishes the activity instead.
     */
    private suspend fun requestModifyEmail(email: String) {
        showLoading()
        val updateUserInfoInData = UpdateUserInfoInData(email = email)
        // The coroutine stays suspended until one of the listener callbacks resumes the
        // continuation; a second resume would throw IllegalStateException.
        val result = suspendCoroutine<MtopResult<BooleanOutData>> { continuation ->
            mtop.request(
                updateUserInfoInData,
                BooleanOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        val eagleEyeId = eagleEyeIdOf(apiResult)
                        // The failure carries the response's ret code and message, both null when
                        // the response itself is null.
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val eagleEyeId = eagleEyeIdOf(response)
                        continuation.resume(
                            MtopResult.success(
                                data as? BooleanOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }
                }
            )
        }
        val data = result.data
        // Requires both the success flag and a true result field; null data or a false result both
        // go to the failure branch.
        if (result.isSuccess && data?.result == true) {
            toast("修改成功")
            finish()
        } else {
            toast("修改失败")
            dismissLoading()
        }
    }

    // Reads the first "x-eagleeye-id" response header; failures are logged and yield null.
    private fun eagleEyeIdOf(response: MtopResponse?): String? {
        if (response == null) {
            return null
        }
        return try {
            // An empty header list makes get(0) throw, which the catch turns into null.
            response.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
    }
}
