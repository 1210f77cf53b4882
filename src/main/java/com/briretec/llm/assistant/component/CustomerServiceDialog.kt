/*
 * Shows a centered feedback dialog with a title, description and QR code image taken from
 * CatchUtils. It also has one view that saves the QR code to the gallery and one that closes the
 * dialog.
 */
package com.briretec.llm.assistant.component

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.download.DownLoadHelper
import com.briretec.llm.assistant.main.views.base.BaseDialog
import com.taobao.selvodor.view.widget.JKUrlImageView
import android.view.Gravity
import android.view.View
import android.widget.TextView

class CustomerServiceDialog(val mContext:Context,val fm: FragmentManager) {
    /**
     * Built lazily on the first show(), so later calls reuse the same BaseDialog. The texts and QR
     * URL are read from CatchUtils when the build method runs.
     */
    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_customer_service_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.CENTER)
            .setBuildMethod { dialog, view ->
                view?.run {
                    val tv_desc =findViewById<TextView>(R.id.tv_desc)
                    val tv_title =findViewById<TextView>(R.id.tv_title)
                    val iv_qrcode =findViewById<JKUrlImageView>(R.id.iv_qrcode)
                    tv_desc.text=CatchUtils.getFeedbackText()
                    tv_title.text=CatchUtils.getFeedbackTitle()
                    iv_qrcode.setImageUrl(CatchUtils.getFeedbackQrcode())
                    val tv_sure =findViewById<View>(R.id.tv_sure)
                    // Downloads the QR code image by its URL into the gallery and shows the set
                    // toast text.
                    tv_sure.click {
                        DownLoadHelper.setToast("二维码已保存到相册").downLoadImgToGallery(CatchUtils.getFeedbackQrcode())
                    }
                    val iv_close =findViewById<View>(R.id.iv_close)
                    iv_close.click {
                        // Uses the dialog passed into the build method, not the lazy property, and
                        // does nothing if that dialog is null.
                        dialog?.dismiss()
                    }
                }
            }

    }
    fun show() {
        dialog.show()
    }
}
