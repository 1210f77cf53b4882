/*
 * A FrameLayout card that walks a file upload through four displays: a waiting panel, an uploading
 * row with a spinning icon, a failed row with retry, and a success row with a goto button.
 * Construction inflates the layout, caches the child views, wires the button clicks and builds the
 * rotation animator, in that order, because each step needs the views found by the one before.
 * Callers register lambdas through the setters and drive the display only through updateState,
 * which records currentState. Click handling and onAttachedToWindow both read currentState. A
 * success display schedules its own return to the waiting panel.
 */
package com.briretec.llm.assistant.main.knowledge

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.briretec.llm.assistant.main.R

class KnowledgeUploadViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var clIdle: View
    private lateinit var clUpload: ConstraintLayout
    private lateinit var fileName: TextView
    private lateinit var statusText: TextView
    private lateinit var progressBar: ImageView
    private lateinit var retryButton: View
    private lateinit var closeButton: View
    private lateinit var gotoButton: View

    private var uploadClickListener: (() -> Unit)? = null
    private var retryClickListener: (() -> Unit)? = null
    private var gotoClickListener: (() -> Unit)? = null
    private var cancelClickListener: (() -> Unit)? = null
    private var viewClickListener: (() -> Unit)? = null

    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Starts as WaitingUpload and is written only by updateState. The idle tap checks it before
     * forwarding, and attaching checks it to decide whether to resume spinning.
     */
    private var currentState: KnowledgeUploadState = KnowledgeUploadState.WaitingUpload

    companion object {
        /**
         * Delay in milliseconds before the success row reverts to the waiting panel: 2000L is two
         * seconds.
         */
        private const val SUCCESS_AUTO_DISMISS_DELAY = 2000L
    }

    init {
        // attachToRoot is true, so the layout's views become children of this frame and
        // findViewById in initViews can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_knowledge_upload_new, this, true)
        initViews()
        setupClickListeners()
        // Must run after initViews, because the animator targets the progressBar reference cached
        // there.
        initRotationAnimator()
    }

    private fun initRotationAnimator() {
        // One full turn from 0 to 360 degrees every 1000 ms, repeated without end. The linear
        // interpolator keeps the speed constant, so only cancel or end stops it.
        rotationAnimator = ObjectAnimator.ofFloat(progressBar, View.ROTATION, 0f, 360f).apply {
            duration = 1000L
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()

            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                // Resetting on end or cancel leaves the icon upright rather than frozen at
                // whatever angle the spin had reached, such as 137 degrees.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    resetProgressBarRotation()
                }
                override fun onAnimationCancel(animation: android.animation.Animator) {
                    resetProgressBarRotation()
                }
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
            })
        }
    }

    private fun initViews() {
        clIdle = findViewById(R.id.cl_idle)
        clUpload = findViewById(R.id.cl_upload)
        fileName = findViewById(R.id.file_name)
        statusText = findViewById(R.id.status_text)
        progressBar = findViewById(R.id.progress_bar)
        retryButton = findViewById(R.id.retry_button)
        closeButton = findViewById(R.id.close_button)
        gotoButton = findViewById(R.id.iv_goto)
    }

    private fun resetProgressBarRotation() {
        progressBar.rotation = 0f
    }

    private fun setupClickListeners() {
        clIdle.setOnClickListener {
            // Taps on the idle panel reach the upload listener only while waiting. In any other
            // state they are dropped.
            if (currentState is KnowledgeUploadState.WaitingUpload) {
                uploadClickListener?.invoke()
            }
        }

        closeButton.setOnClickListener {
            // The caller is notified first, then the card returns to the waiting panel by itself,
            // so the caller does not need to call updateState.
            cancelClickListener?.invoke()
            switchToIdleState()
        }

        retryButton.setOnClickListener {
            retryClickListener?.invoke()
        }

        gotoButton.setOnClickListener {
            gotoClickListener?.invoke()
        }

    }

    private fun switchToIdleState() {
        updateState(KnowledgeUploadState.WaitingUpload)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebuilds the animator that onDetachedFromWindow discarded, so a reattached view can spin
        // again.
        if (rotationAnimator == null) initRotationAnimator()
        // Resumes the spin if the view is attached while an upload is already shown.
        if (currentState is KnowledgeUploadState.Uploading) rotationAnimator?.start()
    }

    /**
     * Dropping the reference turns later start and cancel calls into no-ops, so Uploading will not
     * spin until the view is attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotationAnimator?.cancel()
        rotationAnimator = null
    }

    fun setOnUploadClickListener(listener: () -> Unit) {
        uploadClickListener = listener
    }

    fun setOnRetryClickListener(listener: () -> Unit) {
        retryClickListener = listener
    }

    fun setOnGotoClickListener(listener: () -> Unit) {
        gotoClickListener = listener
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        cancelClickListener = listener
    }

    fun setOnViewClickListener(listener: () -> Unit) {
        viewClickListener = listener
    }

    fun updateState(state: KnowledgeUploadState) {
        currentState = state

        when (state) {
            is KnowledgeUploadState.WaitingUpload -> {
                clIdle.visibility = View.VISIBLE
                clUpload.visibility = View.GONE
                // Cancelling fires the listener, which sets the icon's rotation back to 0 before
                // it is hidden.
                rotationAnimator?.cancel()
                progressBar.visibility = View.GONE
                // Restores the loading icon so the next Uploading display starts from the expected
                // image.
                progressBar.setImageResource(R.drawable.briretec_aichat_icon_knowledge_loading)
            }

            is KnowledgeUploadState.Uploading -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "PDF上传中..."
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_black))
                statusText.setTypeface(null, Typeface.BOLD)
                progressBar.visibility = View.VISIBLE
                progressBar.setImageResource(R.drawable.briretec_aichat_icon_knowledge_loading)
                // The success check image is not cached in a field, so it is looked up by id on
                // every state change.
                findViewById<View>(R.id.progress_bar_success).visibility = View.GONE
                retryButton.visibility = View.GONE
                closeButton.visibility = View.VISIBLE
                gotoButton.visibility = View.GONE
                // While the view is detached the animator is null, so this does nothing.
                // onAttachedToWindow starts the spin later because the state is already Uploading.
                rotationAnimator?.start()
            }

            is KnowledgeUploadState.UploadFailed -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "上传失败"
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_retry))
                statusText.setTypeface(null, Typeface.NORMAL)
                progressBar.visibility = View.GONE
                findViewById<View>(R.id.progress_bar_success).visibility = View.GONE
                retryButton.visibility = View.VISIBLE
                closeButton.visibility = View.VISIBLE
                gotoButton.visibility = View.GONE
                rotationAnimator?.cancel()
            }

            is KnowledgeUploadState.UploadSuccess -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "上传成功"
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_black))
                statusText.setTypeface(null, Typeface.BOLD)
                progressBar.visibility = View.GONE
                findViewById<View>(R.id.progress_bar_success).visibility = View.VISIBLE
                retryButton.visibility = View.GONE
                closeButton.visibility = View.GONE
                gotoButton.visibility = View.VISIBLE
                rotationAnimator?.cancel()
                // After SUCCESS_AUTO_DISMISS_DELAY milliseconds, the main-thread callback calls
                // switchToIdleState and the card shows the waiting panel again.
                Handler(Looper.getMainLooper()).postDelayed({
                    switchToIdleState()
                }, SUCCESS_AUTO_DISMISS_DELAY)
            }
        }
    }
}
