/*
 * Shows a knowledge-file upload control: a compact idle area that starts an upload, and a wider
 * panel with the file name, status text, a spinner or success mark, and retry, close or go-to
 * buttons. The host pushes a KnowledgeUploadState into updateState, which swaps visibility, text,
 * colour and panel width. The click handlers read currentState and call host lambdas. The width
 * and fade animators are kept in fields so each new run cancels the previous one. Returning to
 * idle goes through switchToIdleState, which fades and shrinks the panel and applies WaitingUpload
 * only when the shrink finishes.
 */
package com.briretec.llm.assistant.main.knowledge

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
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

class KnowledgeUploadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Length in milliseconds shared by every width and fade animation, so a grow and a fade
         * started together finish together.
         */
        private const val ANIMATION_DURATION = 300L
        /**
         * Delay in milliseconds before the success panel collapses on its own.
         */
        private const val SUCCESS_AUTO_DISMISS_DELAY = 2000L
        /**
         * Both widths are in dp and go through dpToPx before they reach clUpload's layoutParams.
         */
        private const val IDLE_WIDTH = 117  // dp
        private const val UPLOAD_WIDTH = 242  // dp
    }

    /**
     * Created in init, set to null on detach, and rebuilt on the next attach.
     */
    private var rotationAnimator: ObjectAnimator? = null
    private var widthAnimator: ValueAnimator? = null
    private var alphaAnimator: ValueAnimator? = null

    /**
     * Gates the idle-area tap. init never calls updateState, so the first look comes from the
     * layout XML until a caller pushes a state.
     */
    private var currentState: KnowledgeUploadState = KnowledgeUploadState.WaitingUpload
    private var uploadClickListener: (() -> Unit)? = null
    private var retryClickListener: (() -> Unit)? = null
    private var cancelClickListener: (() -> Unit)? = null
    private var viewClickListener: (() -> Unit)? = null
    private var gotoClickListener: (() -> Unit)? = null

    private lateinit var clIdle: ConstraintLayout
    private lateinit var clUpload: ConstraintLayout
    private lateinit var fileName: TextView
    private lateinit var statusText: TextView
    private lateinit var progressBar: ImageView
    private lateinit var retryButton: View
    private lateinit var closeButton: View
    private lateinit var gotoButton: View

    /**
     * Order matters here: the layout must be inflated before findViewById in initViews, and
     * initViews must run before initRotationAnimator, which targets progressBar.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_knowledge_upload, this, true)
        initViews()
        setupClickListeners()

        initRotationAnimator()

    }

    /**
     * Cancels any running fade first so two fades never write alpha to the same views. Each frame
     * writes the same value to every view in the list.
     */
    private fun animateAlpha(views: List<View>, from: Float, to: Float) {
        alphaAnimator?.cancel()
        alphaAnimator = ValueAnimator.ofFloat(from, to).apply {
            duration = ANIMATION_DURATION
            addUpdateListener { animator ->
                val alpha = animator.animatedValue as Float
                views.forEach { it.alpha = alpha }
            }
            start()
        }
    }

    /**
     * Animates clUpload's width between two dp sizes, converted to px first. onEnd runs when the
     * animator ends. Cancelling an Android animator also delivers onAnimationEnd, but a width
     * animation cancelled by a later call skips its onEnd.
     */
    private fun animateWidth(fromDp: Int, toDp: Int, onEnd: (() -> Unit)? = null) {
        widthAnimator?.cancel()
        widthAnimator =
            ValueAnimator.ofInt(dpToPx(fromDp), dpToPx(toDp)).apply {
                duration = ANIMATION_DURATION
                addUpdateListener { animator ->
                    val value = animator.animatedValue as Int
                    // The same params object is mutated and then assigned back, because the
                    // assignment is what makes the view lay itself out again at the new width.
                    clUpload.layoutParams =
                        clUpload.layoutParams.apply {
                            width = value
                        }
                }
                if (onEnd != null) {
                    addListener(
                        object : android.animation.Animator.AnimatorListener {
                            // Android calls onAnimationCancel before onAnimationEnd, so this
                            // per-listener flag is already set when onAnimationEnd checks it.
                            private var cancelled = false

                            override fun onAnimationStart(animation: android.animation.Animator) {}

                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                if (!cancelled) onEnd()
                            }

                            override fun onAnimationCancel(animation: android.animation.Animator) {
                                cancelled = true
                            }

                            override fun onAnimationRepeat(animation: android.animation.Animator) {}
                        },
                    )
                }
                start()
            }
    }

    private fun dpToPx(dp: Int): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel instead of truncating. At density 2.75, 117 dp
        // gives 321.75 + 0.5 = 322.25, which becomes 322 px, and 242 dp gives exactly 666 px.
        return (dp * density + 0.5f).toInt()
    }

    private fun initRotationAnimator() {
        // One full turn every 1000 ms, repeated without end. The linear interpolator keeps the
        // speed even across repeats.
        rotationAnimator = ObjectAnimator.ofFloat(progressBar, View.ROTATION, 0f, 360f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                // A cancel delivers both cancel and end callbacks, so the icon is returned upright
                // either way instead of being left tilted mid-turn.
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
            // Taps on the idle area are ignored in every state except WaitingUpload.
            if (currentState is KnowledgeUploadState.WaitingUpload) {
                uploadClickListener?.invoke()
            }
        }

        closeButton.setOnClickListener {
            // All three branches do the same thing: notify the host first, then collapse.
            // currentState keeps its old value until the shrink animation ends.
            when (currentState) {
                is KnowledgeUploadState.Uploading -> {
                    cancelClickListener?.invoke()
                    switchToIdleState()
                }

                is KnowledgeUploadState.UploadFailed -> {
                    cancelClickListener?.invoke()
                    switchToIdleState()
                }

                else -> {
                    cancelClickListener?.invoke()
                    switchToIdleState()
                }
            }
        }

        retryButton.setOnClickListener {
            // Retry only notifies the host. The view changes only when the host calls updateState
            // with a new state.
            retryClickListener?.invoke()
        }

        gotoButton.setOnClickListener {
            gotoClickListener?.invoke()
        }
    }

    /**
     * Fades out the upload views and shrinks from UPLOAD_WIDTH to IDLE_WIDTH. WaitingUpload is
     * applied only if this shrink ends without being cancelled by a later width animation.
     */
    private fun switchToIdleState() {
        val uploadingViews = listOf(progressBar, statusText, fileName)
        animateAlpha(uploadingViews, 1f, 0f)
        animateWidth(UPLOAD_WIDTH, IDLE_WIDTH) {
            updateState(KnowledgeUploadState.WaitingUpload)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init already built the animator on first creation. This check only rebuilds it after
        // onDetachedFromWindow has set it to null.
        if (rotationAnimator == null) {
            initRotationAnimator()
        }
    }

    /**
     * Cancelling here stops animator callbacks from touching views after detach. The rotation
     * animator is also dropped and is rebuilt on the next attach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotationAnimator?.cancel()
        rotationAnimator = null
        widthAnimator?.cancel()
        widthAnimator = null
        alphaAnimator?.cancel()
        alphaAnimator = null
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        cancelClickListener = listener
    }

    fun setOnGotoClickListener(listener: () -> Unit) {
        gotoClickListener = listener
    }

    fun setOnRetryClickListener(listener: () -> Unit) {
        retryClickListener = listener
    }

    fun setOnUploadClickListener(listener: () -> Unit) {
        uploadClickListener = listener
    }

    fun setOnViewClickListener(listener: () -> Unit) {
        viewClickListener = listener
    }

    fun updateState(state: KnowledgeUploadState) {
        // Stored before the UI changes so that click handlers see the new state at once.
        currentState = state

        when (state) {
            is KnowledgeUploadState.WaitingUpload -> {
                clIdle.visibility = View.VISIBLE
                clUpload.visibility = View.GONE
                // The idle width is set directly, with no animation. The alphas are put back to 1
                // because switchToIdleState leaves these views faded to 0.
                rotationAnimator?.cancel()
                clUpload.layoutParams =
                    clUpload.layoutParams.apply {
                        width = dpToPx(IDLE_WIDTH)
                    }
                progressBar.alpha = 1f
                statusText.alpha = 1f
                fileName.alpha = 1f

                progressBar.visibility = View.GONE
                progressBar.setImageResource(R.drawable.briretec_aichat_icon_knowledge_loading)
            }

            is KnowledgeUploadState.Uploading -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "PDF上传中..."
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_black))
                progressBar.visibility = View.VISIBLE
                progressBar.setImageResource(R.drawable.briretec_aichat_icon_knowledge_loading)
                // Looked up on every call because this view is not kept in a field.
                findViewById<View>(R.id.progress_bar_success).visibility = View.GONE
                retryButton.visibility = View.GONE
                closeButton.visibility = View.VISIBLE
                gotoButton.visibility = View.GONE

                // The views are zeroed before the fade-in starts so they don't flash at full
                // opacity on the first frame. The panel then grows from idle to upload width at
                // the same time.
                progressBar.alpha = 0f
                statusText.alpha = 0f
                fileName.alpha = 0f

                animateWidth(IDLE_WIDTH, UPLOAD_WIDTH)
                val uploadingViews = listOf(progressBar, statusText, fileName)
                animateAlpha(uploadingViews, 0f, 1f)

                // Starts the endless spin that the WaitingUpload, UploadFailed and UploadSuccess
                // branches cancel.
                rotationAnimator?.start()
            }

            is KnowledgeUploadState.UploadFailed -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "上传失败"
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_retry))
                progressBar.visibility = View.GONE
                findViewById<View>(R.id.progress_bar_success).visibility = View.GONE
                retryButton.visibility = View.VISIBLE
                closeButton.visibility = View.VISIBLE
                gotoButton.visibility = View.GONE

                // Stops the spinner and restores full alpha on the text in case the fade-in was
                // still running. The width jumps straight to the upload size.
                rotationAnimator?.cancel()
                statusText.alpha = 1f
                fileName.alpha = 1f

                clUpload.layoutParams =
                    clUpload.layoutParams.apply {
                        width = dpToPx(UPLOAD_WIDTH)
                    }
            }

            is KnowledgeUploadState.UploadSuccess -> {
                clIdle.visibility = View.GONE
                clUpload.visibility = View.VISIBLE
                fileName.text = state.fileName
                statusText.text = "上传成功"
                statusText.setTextColor(context.resources.getColor(R.color.ah_aic_color_knowledge_upload_text_black))
                progressBar.visibility = View.GONE
                findViewById<View>(R.id.progress_bar_success).visibility = View.VISIBLE
                retryButton.visibility = View.GONE
                closeButton.visibility = View.GONE
                gotoButton.visibility = View.VISIBLE

                // Same as the failed case: no spin and a fixed full width, with the go-to button
                // shown instead of retry or close.
                rotationAnimator?.cancel()
                clUpload.layoutParams =
                    clUpload.layoutParams.apply {
                        width = dpToPx(UPLOAD_WIDTH)
                    }

                // Collapse back to the idle state after a short delay
                Handler(Looper.getMainLooper()).postDelayed({
                    // Runs on the main thread, where switchToIdleState starts the fade and shrink
                    // that end in WaitingUpload.
                    switchToIdleState()
                }, SUCCESS_AUTO_DISMISS_DELAY)
            }
        }
    }
}
