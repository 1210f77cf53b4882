/*
 * Turns the IUserTrack callbacks into tracking calls. Each callback returns early when spm or
 * params is null or empty. Otherwise it splits params through parserArgs into fixed fields and
 * extras, and it fires only when both pageName and arg1 are non-empty. Clicks and custom exposures
 * go through trackClicked and trackExposure with the extras merged in, while bound exposures tag
 * the view on the default tracker.
 */
package com.briretec.llm.assistant.dx

import android.view.View
import com.briretec.dinamicX.api.IUserTrack
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.ut.mini.UTAnalytics

class DxUserTrackImpl : IUserTrack {
    /**
     * Puts the four reserved keys into their own fields and copies every other key into params,
     * storing a null value for an extra key as an empty string. For example, {pageName=Home,
     * arg1=btn, x=1} gives pageName Home, arg1 btn and params {x=1}.
     */
    private fun parserArgs(params: Map<String, String>?): DxUTInfo {
        val dxUTInfo = DxUTInfo()
        if (null != params) {
            for (key in params.keys) {
                when (key) {
                    "pageName" -> {
                        dxUTInfo.pageName = params[key]
                    }

                    "arg1" -> {
                        dxUTInfo.arg1 = params[key]
                    }

                    "arg2" -> {
                        dxUTInfo.arg2 = params[key]
                    }

                    "arg3" -> {
                        dxUTInfo.arg3 = params[key]
                    }

                    else -> {
                        dxUTInfo.params.put(key, params[key] ?: "")
                    }
                }
            }
        }
        return dxUTInfo
    }

    override fun viewClicked(
        spm: String?,
        evct: String?,
        position: String?,
        params: Map<String, String>?,
        uploadPageParams: Boolean
    ) {
        if (spm.isNullOrEmpty() || params.isNullOrEmpty()) {
            return
        }
        val parserArgs = parserArgs(params)
        // The !! below holds because both fields were just checked to be non-empty.
        if (!parserArgs.pageName.isNullOrEmpty() && parserArgs.arg1.isNullOrEmpty().not()) {
            trackClicked(
                parserArgs.pageName!!,
                parserArgs.arg1!!,
                parserArgs.arg2,
                parserArgs.arg3,
                spm, {
                    putAll(parserArgs.params)
                })
        }
    }

    override fun viewExposureBind(
        spm: String?,
        view: View?,
        evct: String?,
        position: String?,
        params: Map<String, String>?,
        uploadPageParams: Boolean
    ) {
        if (spm.isNullOrEmpty() || params.isNullOrEmpty()) {
            return
        }
        val parserArgs = parserArgs(params)
        if (!parserArgs.pageName.isNullOrEmpty() && parserArgs.arg1.isNullOrEmpty().not()) {
            // Passes the unsplit params map, so the reserved keys reach the tracker along with the
            // extras, and spm fills both argument slots.
            UTAnalytics.getInstance().defaultTracker.setExposureTag(view, spm, spm, params)
        }
    }

    override fun viewExposuredCustom(
        spm: String?,
        evct: String?,
        params: Map<String, String>?,
        uploadPageParams: Boolean
    ) {
        if (spm.isNullOrEmpty() || params.isNullOrEmpty()) {
            return
        }
        val parserArgs = parserArgs(params)
        if (!parserArgs.pageName.isNullOrEmpty() && parserArgs.arg1.isNullOrEmpty().not()) {
            trackExposure(
                parserArgs.pageName!!,
                parserArgs.arg1!!,
                parserArgs.arg2,
                parserArgs.arg3,
                spm
            ) {
                putAll(parserArgs.params)
            }
        }
    }
}
