/*
 * Shows a home-screen upload indicator that switches between a small PDF icon and a wider upload
 * bar with a file name and a weighted progress fill. switchUpLoadState reveals the bar and widens
 * it from 28 dp to 162 dp. setProgress then moves the split between the progress view and the
 * remaining space. switchPdfState shrinks the bar back, hides it, shows the icon and resets
 * progress to zero. Taps on the icon and on the close button go to whichever callback was last
 * stored by setPdfClick or setCancelClick.
 */
package com.briretec.llm.assistant.main.home.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.view.ArcSlantView

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from XML.
 */
class HomeUpLoadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var ivHomePdf: View // PDF小图标

    private lateinit var clUpload: ConstraintLayout // 上传进度布局

    private lateinit var ivCloseButton: View // 关闭上传按钮

    private lateinit var tvFileName: TextView // 文件名称

    private lateinit var asProgress: ArcSlantView

    private lateinit var rightView: View

    private lateinit var fullView: View

    // 关闭回调
    private var onCancelClick: (() -> Unit)? = null

    // pdf 点击回调
    private var onPdfClick: (() -> Unit)? = null

    init {
        // Attaching the inflated layout to this FrameLayout makes it a child, so the findViewById
        // calls in initViews can resolve its views; initViews must run after this line.
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_home_upload, this, true)
        initViews()
    }

    private fun initViews() {
        // pdf 图标
        ivHomePdf = findViewById<TextView>(R.id.iv_home_pdf).apply {
            this.expandTouchView()
            // onPdfClick is read at tap time, not at setup, so a callback set later still takes
            // effect; with none set the tap does nothing.
            click {
                // pdf图标点击回调
                onPdfClick?.invoke()
            }
        }
        // 上传布局
        clUpload = findViewById<ConstraintLayout>(R.id.cl_upload)
        // 取消上传
        ivCloseButton = findViewById<TextView>(R.id.iv_close_button).apply {
            this.click {
                onCancelClick?.invoke()
            }
        }
        // 文件名称
        tvFileName = findViewById<TextView>(R.id.tv_file_name)
        // 进度条
        asProgress = findViewById<ArcSlantView>(R.id.as_progress)
        // 右侧
        rightView = findViewById<View>(R.id.v_right)
        // 全部
        fullView = findViewById<View>(R.id.v_full)
    }

    /**
     * Replaces any earlier callback, since only one cancel handler is kept.
     */
    fun setCancelClick(cancelClick: () -> Unit) {
        onCancelClick = cancelClick
    }

    fun setPdfClick(pdfClick: () -> Unit) {
        onPdfClick = pdfClick
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        // Each branch installs new zero-width weighted params, so the weights alone decide the
        // widths; at 100 or more only the full view has weight, and the bar looks complete.
        if(progress >= 100){
            asProgress.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f)
            rightView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f)
            fullView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        } else if(progress > 95){
            // For 96 to 99 the split is held at 0.95 and 0.05, so a sliver of the right view stays
            // visible until progress reaches 100.
            asProgress.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.95f)
            rightView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.05f)
            fullView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f)
        } else{
            // For 95 or less the weights are the ratio and its complement; for example, 40 gives
            // 0.4 to the progress view and 0.6 to the right view.
            val cp = (progress/100f)
            asProgress.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, cp)
            rightView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (1-cp))
            fullView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0f)
        }
        this@HomeUpLoadView.requestLayout()
    }

    /**
     * 切换为pdf图标状态
     */
    fun switchPdfState() {
        // Shrinks the bar from 162 dp to 28 dp, the reverse of switchUpLoadState.
        val animator = ValueAnimator.ofInt(162.dp2px(), 28.dp2px())
        animator.duration = HOME_ANIMATION_DURATION
        animator.addUpdateListener { animation ->
            val params = clUpload.layoutParams
            // ofInt yields Int values, so this cast holds; reassigning layoutParams makes the bar
            // take the new width on every frame.
            params.width = animation.animatedValue as Int
            clUpload.layoutParams = params
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The visibility changes wait until the shrink ends so that it stays visible;
            // resetting to 0 leaves the bar empty for the next upload.
            override fun onAnimationEnd(animation: Animator) {
                // 隐藏上传布局
                clUpload.visibility = View.GONE
                // 显示pdf图标
                ivHomePdf.visibility = View.VISIBLE
                // 进度清零
                setProgress(0)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * 切换为上传状态
     */
    fun switchUpLoadState(fileName: String, onEnd: () -> Unit) {
        // 设置文件名称
        tvFileName.text = fileName
        // 显示上传视图
        clUpload.visibility = View.VISIBLE
        // 隐藏pdf图标
        ivHomePdf.visibility = View.GONE
        // 动画
        val animator = ValueAnimator.ofInt(28.dp2px(), 162.dp2px())
        animator.duration = HOME_ANIMATION_DURATION
        animator.addUpdateListener { animation ->
            val params = clUpload.layoutParams
            params.width = animation.animatedValue as Int
            clUpload.layoutParams = params
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // ValueAnimator also calls onAnimationEnd after a cancel, so onEnd still runs if the
            // growth is cut short.
            override fun onAnimationEnd(animation: Animator) {
                // 动画结束回调
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    companion object {
        private const val HOME_PDF_WIDTH = 28
        private const val HOME_UPLOAD_WIDTH = 162
        /**
         * Duration in milliseconds, shared by the grow and shrink animations.
         */
        private const val HOME_ANIMATION_DURATION = 300L

    }

}
