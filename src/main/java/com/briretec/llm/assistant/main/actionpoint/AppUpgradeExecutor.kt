/*
 * Shows the app upgrade dialog for update JSON that has already been fetched. show picks a live
 * activity from PageStack, preferring MainActivity, and starts an XUpdate build whose HTTP service
 * is replaced by PreparedUpdateHttpService. That wrapper answers the check request with the stored
 * JSON, so the check does not reach the original service, while download and cancel calls still go
 * to the previously installed service.
 */
package com.briretec.llm.assistant.main.actionpoint

import androidx.fragment.app.FragmentActivity
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.home.MainActivity
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.xupdate.XUpdate
import com.briretec.llm.assistant.xupdate._XUpdate
import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService
import java.util.LinkedHashMap

internal class AppUpgradeExecutor {
    companion object {
        /**
         * Passed as updateUrl but never requested, since PreparedUpdateHttpService ignores the url
         * of check calls.
         */
        const val UPDATE_URL = "action-point-app-upgrade"
    }

    private fun findAvailableActivity(): FragmentActivity? {
        val stack = PageStack.getInstance().activityStack
        // Walks the stack from its end, taking the first MainActivity that is neither finishing
        // nor destroyed; only without one does any other live FragmentActivity serve.
        val homeActivity = stack.asReversed()
            .filterIsInstance<MainActivity>()
            .firstOrNull(::isAvailable)
        if (homeActivity != null) {
            TriggerFlowLogger.info("upgrade_activity_select", "type=home")
            return homeActivity
        }
        val fallbackActivity = stack.asReversed()
            .filterIsInstance<FragmentActivity>()
            .firstOrNull(::isAvailable)
        if (fallbackActivity != null) {
            TriggerFlowLogger.info(
                "upgrade_activity_select",
                "type=fallback, activity=${fallbackActivity.javaClass.simpleName}"
            )
        }
        // Null when no activity is live, which makes show drop the dialog.
        return fallbackActivity
    }

    private fun isAvailable(activity: FragmentActivity): Boolean {
        return !activity.isFinishing && !activity.isDestroyed
    }

    fun show(updateJson: String) {
        val activity = findAvailableActivity() ?: run {
            TriggerFlowLogger.info("upgrade_dialog_drop", "reason=no_available_activity")
            return
        }
        TriggerFlowLogger.info("upgrade_dialog_show", "activity=${activity.javaClass.simpleName}")
        // The currently installed service is captured before the build so downloads still use it.
        val originalService = _XUpdate.getIUpdateHttpService()
        XUpdate.newBuild(activity)
            .updateUrl(UPDATE_URL)
            .params(LinkedHashMap<String, Any>().apply { put("isManual", false) })
            .updateHttpService(PreparedUpdateHttpService(updateJson, originalService))
            .promptThemeColor(activity.resources.getColor(R.color.colorPrimary))
            .promptWidthRatio(0.8f)
            .update()
    }

    /** Answers update checks with the already fetched JSON and delegates downloads. */
    class PreparedUpdateHttpService(
        private val updateJson: String,
        private val delegate: IUpdateHttpService
    ) : IUpdateHttpService {
        /**
         * Both check methods ignore url and params and report the stored JSON synchronously as a
         * success.
         */
        override fun asyncGet(
            url: String,
            params: MutableMap<String, Any?>,
            callBack: IUpdateHttpService.Callback
        ) {
            callBack.onSuccess(updateJson)
        }

        override fun asyncPost(
            url: String,
            params: MutableMap<String, Any?>,
            callBack: IUpdateHttpService.Callback
        ) {
            callBack.onSuccess(updateJson)
        }

        override fun cancelDownload(url: String) {
            delegate.cancelDownload(url)
        }

        override fun download(
            url: String,
            path: String,
            fileName: String,
            callback: IUpdateHttpService.DownloadCallback
        ) {
            delegate.download(url, path, fileName, callback)
        }
    }
}
