package com.briretec.llm.assistant.main.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.mvvm.BaseActivity

/**
 * Reads a membership activation card: the user photographs it, the photo is uploaded and the
 * server reads the code, which goes back to the page that asked (JS action vipRecognition).
 */
@Route(path = "/vip/recognition")
class VipRecognitionActivity : BaseActivity<VipActivationRepository, VipActivationViewModel>() {

    companion object {
        private var pageCallback: WVCallBackContext? = null

        @JvmStatic
        fun start(context: Context, callBackContext: WVCallBackContext?) {
            pageCallback = callBackContext
            context.startActivity(Intent(context, VipRecognitionActivity::class.java))
        }
    }

    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        viewModel.onPhotoCaptured(bitmap)
        if (bitmap != null) viewModel.saveImageToCache(this, bitmap)
    }

    override fun getViewModelClass() = VipActivationViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_recognition)
        val tvState = findViewById<TextView>(R.id.tv_vip_recognition_state)
        viewModel.checkCameraPermission()
        if (viewModel.cameraPermissionGranted.value != true) viewModel.requestCameraPermission()
        viewModel.captureState.observe(this) { state ->
            tvState.text = when (state) {
                CaptureState.RECOGNIZING -> "识别中…"
                CaptureState.RECOGNITION_SUCCESS -> viewModel.successMessage.value
                CaptureState.RECOGNITION_FAILED -> viewModel.errorMessage.value
                else -> "请拍摄激活卡"
            }
        }
        viewModel.activationCode.observe(this) { code ->
            if (!code.isNullOrEmpty()) {
                pageCallback?.success(WVResult().apply { addData("code", code) })
                pageCallback = null
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_vip_recognition_capture).click {
            viewModel.resetCapture()
            viewModel.startCapture()
            takePicture.launch(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing && pageCallback != null) {
            pageCallback?.error(WVResult("cancel"))
            pageCallback = null
        }
    }
}
