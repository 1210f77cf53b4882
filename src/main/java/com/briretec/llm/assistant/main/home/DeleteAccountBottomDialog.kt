/*
 * Shows a bottom sheet that asks the user to confirm account deletion and, on confirmation, sends
 * a GET request through MtopBusiness and waits for its callback inside a coroutine. A true result
 * sends a local unregister broadcast. When isFromJsBridge is set, it also resets login through
 * LoginUtil, restarts the app at MainActivity and clears DoctorInfoCacheManager data. Cancel and
 * the end of every request both destroy the shared mtop instance. The click handlers read
 * onCancelClick and onSureClick at click time.
 */
package com.briretec.llm.assistant.main.home

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.BooleanOutData
import com.briretec.llm.assistant.main.network.model.DeleteAccountInData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.mobile.dipei.login.LoginUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * 注销账号弹窗
 */
class DeleteAccountBottomDialog(val fm: FragmentManager) {
    private var onCancelClick: (() -> Unit)? = null
    private var onSureClick: (() -> Unit)? = null
    /**
     * Read only after a successful deletion; when false, that path skips the login reset, home
     * page restart and cache clear.
     */
    var isFromJsBridge: Boolean = false
    /**
     * Shared by the request and onDismiss; it is destroyed after cancel or once a request
     * finishes, whatever the outcome.
     */
    private val mtop = MtopBusiness()
    /**
     * Created only on the first successful deletion with isFromJsBridge set; onLoginSuccess,
     * onLoginFailed and LoginHandleMessage throw UninitializedPropertyAccessException if they run
     * before that.
     */
    private lateinit var mLoginUtil: LoginUtil
    /**
     * Built on first access, which is the first show() call.
     */
    private val dialog: BaseDialog by lazy {
        BaseDialog().setFragmentManager(fm)
            .setDialogView(R.layout.layout_bottom_dialog_delete_account)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialog, dialogView ->
                dialogView?.apply {
                    findViewById<View>(R.id.iv_close)
                        .setOnClickListener {
                            // Close only dismisses; unlike cancel, it does not call onDismiss.
                            dialog?.dismiss()
                        }
                    findViewById<View>(R.id.tv_cancel)
                        .setOnClickListener {
                            // The callback runs before dismissal, then onDismiss destroys mtop.
                            onCancelClick?.invoke()
                            dialog?.dismiss()
                            onDismiss()
                        }
                    findViewById<View>(R.id.tv_send)
                        .setOnClickListener {
                            // Not dismissed here; requestDeleteAccount dismisses the dialog once
                            // the request ends in any branch.
                            onSureClick?.invoke()
                            requestDeleteAccount(dialog)
                        }
                }
            }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes the activities already in the task; NEW_TASK also allows
     * starting from the application context used as a fallback.
     */
    private fun gotoHomePage(context: Context) {
        val intent = Intent()
        intent.setClassName(context.getPackageName(), "com.briretec.llm.assistant.main.home.MainActivity")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    private fun onDismiss() {
        mtop.destroy()
    }

    fun notifyRefresh() {

    }

    /**
     * Runs on GlobalScope, so the work is not tied to the dialog's lifetime; with no dispatcher
     * given, the block starts on Dispatchers.Default.
     */
    private fun requestDeleteAccount(dialog: Dialog?) {
        GlobalScope.launch {
            try {
                // suspendCoroutine turns the listener callback into a return value; exactly one of
                // onError or onSuccessCompat must resume it, since a second resume throws
                // IllegalStateException.
                val result = suspendCoroutine<MtopResult<BooleanOutData>> { continuation ->
                    mtop.request(
                        DeleteAccountInData(),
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
                                // trace id of the request, used to track it on the server
                                val eagleEyeId = if (apiResult != null) {
                                    // get(0) throws IndexOutOfBoundsException when the header maps
                                    // to an empty list; the catch logs it and falls back to null,
                                    // as does a missing header or a null response.
                                    try {
                                        apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                } else {
                                    null
                                }
                                // A failure carries no data, only retCode, retMsg and the trace
                                // id.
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
                                val eagleEyeId = if (response != null) {
                                    try {
                                        response.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                } else {
                                    null
                                }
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
                // Both conditions must hold; for example, isSuccess() true with data.result false
                // or null data still takes the failure branch.
                if (result.isSuccess() && result.data?.result == true) {
                    // Sent through the application context on every success, regardless of
                    // isFromJsBridge.
                    LocalBroadcastManager
                        .getInstance(GlobalConfig.getApplication().getApplicationContext())
                        .sendBroadcast(Intent("com.taobao.selvodor.unregister.success"))
                    // Switches to the main thread for the login handler, the activity start and
                    // the toast.
                    withContext(Dispatchers.Main) {
                        if (isFromJsBridge) {
                            // Created once per dialog instance, with LoginHandleMessage as its
                            // Handler callback.
                            if (!this@DeleteAccountBottomDialog::mLoginUtil.isInitialized) {
                                this@DeleteAccountBottomDialog.mLoginUtil = LoginUtil(LoginHandleMessage())
                            }
                            toast("注销登录成功")
                            this@DeleteAccountBottomDialog.mLoginUtil.setWeedOut(null)
                            gotoHomePage(dialog?.context ?: AppGlobals.application!!)
                            DoctorInfoCacheManager.getInstance().clearData()
                        }
                    }
                } else {
                    loge("注销登录失败:${result.toJsonString()}")
                    toast("注销登录失败")
                }
            } catch (t: Throwable) {
                loge("注销登录失败:${t.message}")
                toast("注销登录失败")
            }
            // Reached after success, failure or exception, so every request ends with dismissal
            // and mtop destruction.
            dialog?.dismiss()
            this@DeleteAccountBottomDialog.onDismiss()
        }
    }

    fun onLoginSuccess() {
        mLoginUtil.setLoginState(false)
    }

    fun onLoginFailed() {
        mLoginUtil.setLoginState(false)
    }

    inner class LoginHandleMessage : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // Messages are ignored unless loginState() is true; both handlers below set it to
            // false, so only the first matching message is acted on.
            if (mLoginUtil.loginState()) {
                when (msg.what) {
                    // what 1 calls the success handler, then notifyRefresh; 0 and 3 call the
                    // failure handler; other values do nothing.
                    1 -> {
                        this@DeleteAccountBottomDialog.onLoginSuccess()
                        notifyRefresh()
                    }
                    0, 3 -> this@DeleteAccountBottomDialog.onLoginFailed()
                    else -> {}
                }
            }
            // Returns true for every what value, so Handler treats each message as handled.
            return true
        }
    }

    /**
     * Both setters return this, so they can be chained before show().
     */
    fun setOnCancelClick(cancelClick: () -> Unit): DeleteAccountBottomDialog {
        this.onCancelClick = cancelClick
        return this
    }

    fun setOnSureClick(sureClick: () -> Unit): DeleteAccountBottomDialog {
        this.onSureClick = sureClick
        return this
    }

    fun show() {
        dialog.show()
    }
}
