/*
 * Tracks which pop-ups are showing and runs their show and dismiss steps around abstract hooks.
 * show registers the presenter by popId in a PopManager, builds the content through the container
 * and render, then hands the view to doShow. The PopManager is kept per activity decor view, or is
 * one global manager otherwise. dismiss either plays the container's dismiss animation, whose end
 * calls doDismiss, or calls doDismiss at once. doOnDismiss unregisters the popId and passes the
 * stored result data to the dismiss listener.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityRuntimeContext
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.R
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams
import com.taobao.android.abilitykit.ability.pop.render.AKPopContainer
import com.taobao.android.abilitykit.ability.pop.render.IAKPopContainer
import com.taobao.android.abilitykit.ability.pop.render.IAKPopRender
import java.util.LinkedHashMap

abstract class AKBasePopPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext> :
    IAKPopPresenter<PARAMS, CONTEXT>, IAKPopContainer.Callback {
    private var mAkContext: CONTEXT? = null
    var mContext: Context? = null

    private var mRender: IAKPopRender<PARAMS, CONTEXT>? = null
    private var mContainer: IAKPopContainer<PARAMS, CONTEXT>? = null
    private var mResultData: JSONObject? = null
    private var mListener: IAKPopPresenter.IAkPopDismissListener? = null
    private var mPopId: String? = null

    /**
     * Holds showing presenters by popId in insertion order. lastPopId is the id of the most recent
     * show, and lookups with a null id fall back to it.
     */
    class PopManager {
        var popMap: MutableMap<String, AKBasePopPresenter<*, *>> =
            LinkedHashMap<String, AKBasePopPresenter<*, *>>()

        @JvmField
        var lastPopId: String? = null
    }

    fun setRender(render: IAKPopRender<PARAMS, CONTEXT>) {
        this.mRender = render
    }

    fun setContainer(container: IAKPopContainer<PARAMS, CONTEXT>?) {
        this.mContainer = container
    }

    /**
     * When the runtime context has no Context, only popId and the context are stored. setRender
     * must be called first, or the !! at onCreateView throws.
     */
    override fun show(akContext: CONTEXT, params: PARAMS, viewAttachTo: View?, bottomMargin: Int) {
        this.mPopId = params.popId
        this.mAkContext = akContext
        val ctx: Context? = akContext.getContext()
        if (ctx != null) {
            this.mContext = ctx
            val popMgr = getPopMgr(ctx)
            // The older presenter with the same popId is removed before this one is registered.
            // Its dismissal can run doOnDismiss, which removes that popId from the map and would
            // otherwise drop this entry.
            val akPopPresenter = popMgr.popMap.remove(params.popId)
            akPopPresenter?.dismiss(null, false)
            popMgr.popMap[params.popId] = this
            popMgr.lastPopId = params.popId
            // Without a preset container, the default one is built on the Context from the runtime
            // context.
            if (mContainer == null) {
                mContainer = AKPopContainer<PARAMS, CONTEXT>(mContext!!)
            }

            val container = mContainer!!.onCreateView(akContext, params, viewAttachTo, object: IAKPopContainer.Callback {
                override fun onDismissAnimationEnd() {
                    this@AKBasePopPresenter.doDismiss()
                }
            }, mRender!!)
            // Subclasses call this listener to unregister the pop-up and notify mListener.
            doShow(container, akContext.getView(), viewAttachTo, object: IAKPopPresenter.IAkPopDismissListener {
                override fun onDismiss(data: JSONObject?) {
                    this@AKBasePopPresenter.doOnDismiss()
                }
            })
        }
    }

    fun doOnDismiss() {
        val popId = this.mPopId
        if (popId != null) {
            val popMap = getPopMgr(this.mAkContext?.context).popMap
            popMap.remove(popId)
        }

        val listener = this.mListener
        listener?.onDismiss(this.mResultData)
    }

    override fun onDismissAnimationEnd() {
        doDismiss()
    }

    abstract fun doDismiss()

    abstract fun doShow(
        container: View,
        viewRoot: View?,
        viewAttachTo: View?,
        listener: IAKPopPresenter.IAkPopDismissListener
    )

    override fun changeSize(widthRate: Float, heightRate: Float) {
        mContainer?.changeSize(widthRate, heightRate)
    }

    /**
     * The data is kept so that doOnDismiss can pass it to the listener later. An animated dismiss
     * needs mContainer, which show sets.
     */
    override fun dismiss(data: JSONObject?, withAnimation: Boolean) {
        this.mResultData = data
        if (withAnimation) {
            mContainer!!.doDismissAnimation()
        } else {
            doDismiss()
        }
    }

    override fun setOnDismissListener(listener: IAKPopPresenter.IAkPopDismissListener?) {
        this.mListener = listener
    }

    companion object {
        private var gPopMgr: PopManager = PopManager()

        // One manager per activity window, kept as a tag on its decor view; global fallback otherwise
        private fun getPopMgr(ctx: Context?): PopManager {
            if (ctx is Activity) {
                val decorView = ctx.window?.decorView
                if (decorView != null) {
                    var mgr = decorView.getTag(R.id.pop_mgr) as? PopManager
                    if (mgr == null) {
                        mgr = PopManager()
                        decorView.setTag(R.id.pop_mgr, mgr)
                    }

                    return mgr
                }
            }

            return gPopMgr
        }

        @JvmStatic
        fun getPopPresenter(ctx: Context?, popId: String?): AKBasePopPresenter<*, *>? {
            val popMgr = getPopMgr(ctx)
            // A null popId means the last shown pop-up. For example, after showing "a" then "b", a
            // null id returns b's presenter while it is still registered.
            return popMgr.popMap.get(popId ?: popMgr.lastPopId)
        }

        @JvmStatic
        fun dismissById(akContext: AKAbilityRuntimeContext, pPopId: String?, data: JSONObject?): Boolean {
            val popMgr = getPopMgr(akContext.context)
            val popId = pPopId ?: popMgr.lastPopId
            // Returns true only when a presenter was registered under the id. The entry is removed
            // before the animated dismiss starts, so a second call with the same id returns false.
            val akPopPresenter = popMgr.popMap.remove(popId)
            if (akPopPresenter != null) {
                akPopPresenter.dismiss(data, true)
                return true
            }

            return false
        }
    }
}
