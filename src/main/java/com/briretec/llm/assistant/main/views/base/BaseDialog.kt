/*
 * Wraps DialogFragment in a fluent builder. Setters store layout, size, gravity, animation, cancel
 * rules and callbacks, and the fragment lifecycle applies them later. show() commits the fragment
 * through the stored FragmentManager, onCreateView inflates the layout and hands it to the build
 * callback, onStart styles the window and installs an outside-touch handler, and onDestroy runs
 * the dismiss callback. Setters are meant to run before show(); only the two cancel setters also
 * update an already created dialog.
 */
package com.briretec.llm.assistant.main.views.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.loge

class BaseDialog : DialogFragment() {
    companion object {
        const val BASE_DIALOG_TAG = "BASE_DIALOG"
    }

    /**
     * Needed by show(); while null, show() returns without doing anything.
     */
    private var mFragment: FragmentManager? = null
    private var mDismissMethod: (() -> Unit)? = null
    private var mBuildMethod: ((Dialog?, View?) -> Unit)? = null
    private var mTouchMethod: ((Dialog, MotionEvent) -> Boolean)? = null
    /**
     * Zero means unset, in which case onCreateView dismisses and returns no view.
     */
    private var mLayoutRes: Int = 0
    private var mAnimRes: Int = 0
    /**
     * Window size in pixels; zero or less falls back to MATCH_PARENT width and WRAP_CONTENT height
     * in onStart.
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mGravity: Int = Gravity.CENTER
    private var isImmersive: Boolean = false
    private var mCancelable: Boolean = false
    private var mCanceledOnTouchOutside: Boolean = false
    private var mDismissMethodAdded = true
    private var mBuildMethodAdded = true
    /**
     * Read by the dialog's onBackPressed override; false swallows the back key.
     */
    internal var mCanBackPressed = true
    private var mTag: String? = null

    fun setIsCancelable(cancelAble: Boolean): BaseDialog {
        mCancelable = cancelAble
        dialog?.setCancelable(mCancelable)
        return this
    }

    fun setCanBackPressed(isCanBackPressed: Boolean): BaseDialog {
        mCanBackPressed = isCanBackPressed
        return this
    }

    fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): BaseDialog {
        mCanceledOnTouchOutside = canceledOnTouchOutside
        dialog?.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        return this
    }

    fun setImmersive(isImmersive: Boolean): BaseDialog {
        this.isImmersive = isImmersive
        return this
    }

    fun setWidth(width: Int): BaseDialog {
        mWidth = width
        return this
    }

    fun setHeight(height: Int): BaseDialog {
        mHeight = height
        return this
    }

    fun setWindowSize(width: Int, height: Int): BaseDialog {
        setWidth(width)
        setHeight(height)
        return this
    }

    fun setFragmentManager(fragment: FragmentManager): BaseDialog {
        this.mFragment = fragment
        return this
    }

    fun setAnimStyle(@StyleRes animStyle: Int): BaseDialog {
        this.mAnimRes = animStyle
        return this
    }

    fun setGravity(gravity: Int): BaseDialog {
        this.mGravity = gravity
        return this
    }

    fun setDialogView(@LayoutRes layoutRes: Int): BaseDialog {
        mLayoutRes = layoutRes
        return this
    }

    fun setDismissMethod(dismissMethod: () -> Unit): BaseDialog {
        this.mDismissMethod = dismissMethod
        return this
    }

    fun setBuildMethod(buildMethod: (Dialog?, View?) -> Unit): BaseDialog {
        this.mBuildMethod = buildMethod
        return this
    }

    fun setTouchMethod(touchMethod: (Dialog, MotionEvent) -> Boolean): BaseDialog {
        this.mTouchMethod = touchMethod
        return this
    }

    fun setTag(tag: String): BaseDialog {
        mTag = tag
        return this
    }

    /**
     * getLocationInWindow gives the view's top-left in window coordinates. A view at (0, 800)
     * sized 1080x600 contains y=1000 but not y=700 or y=1400, since right and bottom edges are
     * excluded.
     */
    private fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
        val location = intArrayOf(0, 0)
        view.getLocationInWindow(location)
        val viewX = location[0]
        val viewY = location[1]
        return x >= viewX && x < viewX + view.width && y >= viewY && y < viewY + view.height
    }

    /**
     * Returns quietly when the fragment has no manager; otherwise it dismisses allowing state
     * loss, so calling it after the host saved its state does not throw.
     */
    override fun dismiss() {
        if (fragmentManager == null) {
            return
        }
        super.dismissAllowingStateLoss()
    }

    fun getBaseView(): View? {
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Wraps the context with ThemeManager and keeps the fragment's theme; back presses are
        // ignored while mCanBackPressed is false.
        return object : Dialog(ThemeManager.wrapThemedContext(requireContext()), theme) {
            override fun onBackPressed() {
                if (mCanBackPressed) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mLayoutRes <= 0) {
            dismiss()
            loge("BaseDialog", "布局ID未设置")
            return null
        }
        val view = inflater.inflate(mLayoutRes, container, false)
        // The fragment-level flag is forced true, then the dialog's own cancel flags come from the
        // stored values.
        isCancelable = true
        dialog?.setCancelable(mCancelable)
        dialog?.setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        if (mBuildMethodAdded) {
            // Receives the freshly inflated view before it is returned to the fragment, so callers
            // find views and bind listeners here.
            mBuildMethod?.invoke(dialog, view)
        }
        return view
    }

    override fun onDestroy() {
        if (mDismissMethodAdded) {
            // Fires on fragment destruction, so it runs whichever way the dialog went away, not
            // only through dismiss().
            mDismissMethod?.invoke()
        }
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onStart() {
        super.onStart()
        val curDialog = dialog ?: return
        val window = curDialog.window ?: return
        val attributes = window.attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (isImmersive) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        if (mAnimRes > 0) {
            window.setWindowAnimations(mAnimRes)
        } else {
            // A custom animation style wins; without one, only bottom-gravity dialogs get
            // BottomDialogAnimation, and others keep the window default.
            if (mGravity == Gravity.BOTTOM) {
                window.setWindowAnimations(R.style.BottomDialogAnimation)
            }
        }
        if (mWidth > 0) {
            attributes.width = mWidth
        } else {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        if (mHeight > 0) {
            attributes.height = mHeight
        } else {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Dims content behind the dialog to 40 percent.
        attributes.dimAmount = 0.4f

        attributes.gravity = mGravity
        window.attributes = attributes

        // On ACTION_UP with outside cancel enabled, a touch outside the fragment's root view
        // dismisses the dialog. The touch callback's result then decides whether the event is
        // consumed; with no callback it returns false, so normal handling continues.
        window.decorView.rootView?.setOnTouchListener { v, event ->
            if (mCanceledOnTouchOutside && event.action == MotionEvent.ACTION_UP) {
                if (getBaseView() != null) {
                    val x = event.x
                    val y = event.y
                    if (!isPointInsideView(x, y, getBaseView()!!)) {
                        dismiss()
                    }
                }
            }
            return@setOnTouchListener mTouchMethod?.invoke(curDialog, event) ?: false
        }
    }


    fun show() {
        mFragment ?: return
        val ft = mFragment!!.beginTransaction()
        val tag = mTag ?: BASE_DIALOG_TAG
        try {
            // Sets DialogFragment's private mDismissed and mShownByMe flags by reflection so the
            // manual transaction below counts as a regular show. If either lookup throws, the
            // standard show(ft, tag) is used instead.
            javaClass.getSuperclass()?.getDeclaredField("mDismissed")?.apply {
                this.isAccessible = true
                set(this@BaseDialog, false)
            }
            javaClass.getSuperclass()?.getDeclaredField("mShownByMe")?.apply {
                this.isAccessible = true
                set(this@BaseDialog, true)
            }
        } catch (e: Exception) {
            super.show(ft, tag)
            return
        }
        // A fragment already under the same tag is removed in this transaction, so dialogs sharing
        // the default tag replace rather than stack.
        mFragment?.findFragmentByTag(tag)?.let {
            ft.remove(it)
        }
        ft.add(this@BaseDialog, tag)
        // Allowing state loss means showing after the host saved its state does not throw, though
        // the commit may be dropped on restore.
        ft.commitAllowingStateLoss()
    }
}
