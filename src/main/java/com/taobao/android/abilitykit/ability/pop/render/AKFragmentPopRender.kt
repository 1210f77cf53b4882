/*
 * Shows a fragment as pop-up content inside a FrameLayout that gets a freshly generated view id.
 * onCreateView reports the container to the callback, then takes the given fragment or builds one
 * from the class named in the params, and puts it into the container. Creation failures are
 * reported through the callback with error codes. onViewDetached removes the fragment only if
 * onCreateView committed it, and clears the stored activity.
 */
package com.taobao.android.abilitykit.ability.pop.render

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityError
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.ability.pop.model.AKFragmentParams

class AKFragmentPopRender<P: AKFragmentParams, CONTEXT: AKUIAbilityRuntimeContext> (
    private val fragment: Fragment?
): IAKPopRender<P, CONTEXT> {

    var mActivity: FragmentActivity? = null
    private var mContentView: View? = null
    private var mShowingFragment: Fragment? = null

    override fun onCreateView(
        abilityRuntimeContext: CONTEXT,
        params: P,
        viewAttachTo: View?,
        callback: IAKPopRenderCallback
    ) {

        val activity = abilityRuntimeContext.context
        if (activity is FragmentActivity) {
            // The generated id lets replace() target exactly this container.
            val id = View.generateViewId()
            mContentView = FrameLayout(activity).apply {
                this.id = id
            }
            // The container is reported as a success before the fragment exists, so a later
            // failure also calls onRenderFailed.
            callback.onRenderSuccess(mContentView!!)
            try {
                // Without a given fragment, instantiate the class named in the params
                mShowingFragment = fragment ?: Class.forName(
                    params.fragmentClass,
                    false,
                    AKFragmentPopRender::class.java.classLoader
                ).asSubclass(Fragment::class.java).newInstance()
                activity.supportFragmentManager
                    .beginTransaction()
                    .replace(id, mShowingFragment!!, "StdPopFragment")
                    .commitAllowingStateLoss()
                // Set only after the commit, so onViewDetached removes nothing when creation
                // threw.
                mActivity = activity
            } catch (t: Throwable) {
                // A missing class shares code 10015 with the non-FragmentActivity case; any other
                // throwable, such as a failed asSubclass cast or instantiation, becomes 10000.
                if (t is ClassNotFoundException) {
                    callback.onRenderFailed(AKAbilityError(10015, "Fragment not found"), null)
                } else {
                    callback.onRenderFailed(AKAbilityError(10000, "FragmentPop exp:${t.message}"), null)
                }
            }
        } else {
            callback.onRenderFailed(AKAbilityError(10015, "Not FragmentActivity"), null)
        }
    }

    override fun onSizeChanged(width: Int, height: Int) {
        mContentView?.requestLayout()
    }

    override fun onBlockClose(params: JSONObject?) {
    }

    override fun onViewDetached(contentView: View?) {
        mActivity?.let { activity ->
            mShowingFragment?.let {
                activity.supportFragmentManager
                    .beginTransaction()
                    .remove(it)
                    .commitAllowingStateLoss()
            }
            // Clearing the activity makes a repeated detach a no-op.
            mActivity = null
        }
    }

    override fun canContentViewScrollVertically(contentView: View, direction: Int): Boolean {
        return false
    }
}
