/*
 * Full-width loading indicator that plays a Lottie animation from an inflated layout. Its playback
 * follows the view's visibility: showing the view starts the animation, and hiding it with
 * INVISIBLE or GONE cancels it. setAnim swaps in another raw animation resource.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.briretec.llm.assistant.main.R

class PageLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val laySearchResult: LottieAnimationView

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_list_loading, this)
        laySearchResult = findViewById(R.id.lav_search_result)
    }

    fun setAnim(rawRes: Int) {
        laySearchResult.setAnimation(rawRes)
    }

    /**
     * The animation state changes before the visibility is applied.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            laySearchResult.playAnimation()
        } else {
            laySearchResult.cancelAnimation()
        }
        super.setVisibility(visibility)
    }
}
