/*
 * Builds activity lifecycle callbacks that show the download floating window again whenever an
 * activity starts while the download helper's flag is set. Only onActivityStarted does any work.
 * Clicks on the window go back to PdfFileDownLoadHelper.onClick, so the window and the helper
 * share the download type and the flag.
 */
package com.briretec.llm.assistant.main.utils.download

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal object AppListenerInitializer : () -> Application.ActivityLifecycleCallbacks {
    override fun invoke(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                // The flag is checked on every start, so the window follows the user into each
                // newly started activity for as long as the flag stays set.
                if (PdfFileDownLoadHelper.sShowToast) {
                    FloatingWindowHelper.show(activity, PdfFileDownLoadHelper.mDownLoadType) {
                        PdfFileDownLoadHelper.onClick(it)
                    }
                    FloatingWindowHelper.setLastShowType()
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        }
    }

}
