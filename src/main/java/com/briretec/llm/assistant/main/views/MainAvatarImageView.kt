/*
 * Shows the user's avatar or a fallback icon, chosen from the login state and from the result of
 * the image load. Both load listeners set isLoadFinish, and a failed load falls back to the
 * default avatar. One second after construction, a check shows the signed-out icon if no one is
 * logged in, or the default avatar if a logged-in load has not yet finished. setAvatar picks
 * between the URL and the placeholder, then adds a rounded-corner feature that has a stroke only
 * for qualifying VIP users.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.selvodor.view.RoundRectFeature
import com.taobao.selvodor.view.widget.JKUrlImageView
import com.tmall.wireless.ui.widget.TMImageView
import kotlin.jvm.JvmOverloads

class MainAvatarImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : JKUrlImageView(context, attrs, defStyleAttr) {

    /**
     * The shown code only ever sets this to true, on success or failure; it is read once, by the
     * delayed check.
     */
    private var isLoadFinish = false

    init {
        setSuccListener(object : TMImageView.LoadSuccListener{
            override fun onSuccess(imageView: ImageView?, url: String?, drawable: Drawable?, isImmediate: Boolean) {
                isLoadFinish = true
            }

        })
        setFailListener(object : TMImageView.LoadFailListener {
            override fun onFail(imageView: ImageView?, url: String?, errorCode: Int) {
                isLoadFinish = true
                setImageResource(R.drawable.briretec_aichat_icon_me_avatar)
            }

        })
        // Runs once, 1000 ms after construction, through the view's message queue; it can
        // overwrite an image set earlier by setAvatar.
        postDelayed({
            if (DoctorInfoCacheManager.getInstance().isLogin()) {
                if (!isLoadFinish) {
                    setImageResource(R.drawable.briretec_aichat_icon_me_avatar)
                }
            } else {
                setImageResource(R.drawable.briretec_aichat_icon_me)
            }
        }, 1000)
    }

    fun setAvatar(userInfo: UserInfoCheckOutData?) {
        if (!DoctorInfoCacheManager.getInstance().isLogin()) {
            setImageResource(R.drawable.briretec_aichat_icon_me)
            return
        }
        // When the user is logged in but userInfo is null, the current image is left as it is and
        // no corner feature is added.
        if (userInfo == null) {
            return
        }
        if (userInfo.userPicUrl.isNullOrEmpty()) {
            setImageResource(R.drawable.briretec_aichat_icon_me_avatar)
        } else {
            setImageUrl(userInfo.userPicUrl)
        }

        val vipFeature = RoundRectFeature()
        // Both must hold, and whetherOpenVipFunction must be exactly the string "true"; otherwise
        // the feature only rounds the corners.
        if (userInfo.isVip && "true" == userInfo.whetherOpenVipFunction) {
            vipFeature.strokeColor = resources.getColor(R.color.ah_aic_color_fdcbab)
            vipFeature.strokeWidth = 1.5f.dp2px()
            vipFeature.setStrokeEnable(true)
        }
        // The same radius, computed from 32 through dp2px, is applied on both axes whether or not
        // the stroke was enabled.
        val radios = 32.toInt().dp2px().toFloat()
        vipFeature.radiusX = radios
        vipFeature.radiusY = radios
        addFeature(vipFeature)
    }
}
