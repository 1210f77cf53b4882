/*
 * Turns home-screen lifecycle calls into action-point events sent through ActionPointDispatcher.
 * onHomeCreate must run for an activity before onHomeResume does anything. Per-activity flags live
 * in a WeakHashMap, while the last login state and whether any home screen has started are shared
 * across the process.
 */
package com.briretec.llm.assistant.main.actionpoint

import android.app.Activity
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.xupdate._XUpdate
import java.util.WeakHashMap

object ActionPointController {

    private val homeStates = WeakHashMap<Activity, HomeState>()
    private val entryTypeResolver = HomeEntryTypeResolver()
    // 上一次 resume 时的登录态，用于判断是否刚从未登录变为已登录
    private var lastIsLogin: Boolean? = null

    data class HomeState(
        var firstResumeHandled: Boolean = false,
        var routedAwayOnCreate: Boolean = false,
        var upgradeDispatched: Boolean = false
    )

    // 进程内一旦进过首页即为 true；用于区分冷启动与后续 foreground
    private var hasStartedHomeLifecycle = false

    /**
     * Both entry points lock the controller object, so the shared fields are never updated by two
     * threads at once; calling this again for the same activity resets all its flags.
     */
    @Synchronized
    fun onHomeCreate(activity: Activity, routedAway: Boolean) {
        homeStates[activity] = HomeState(routedAwayOnCreate = routedAway)
    }

    @Synchronized
    fun onHomeResume(activity: Activity) {
        val state = homeStates[activity] ?: return

        // 升级提示属于 App 级事件，不受当前页面是否已跳走影响
        if (!state.upgradeDispatched) {
            // Set before dispatching, so the upgrade event goes out once per activity instance; a
            // newly created home activity sends it again.
            state.upgradeDispatched = true
            TriggerFlowLogger.info("trigger", "sceneType=appUpgrade, source=home_onResume")
            ActionPointDispatcher.dispatch(ActionPointEvent("appUpgrade"))
        }

        // 升级弹窗展示中，本次 resume 不参与首页触发
        if (_XUpdate.isPrompterShow("action-point-app-upgrade")) {
            TriggerFlowLogger.info("home_trigger_skip", "reason=upgrade_dialog_showing")
            // Returning here also skips the login tracking and first-resume handling, so both run
            // on a later resume instead.
            return
        }

        val isLogin = DoctorInfoCacheManager.getInstance().isLogin
        // Needs two resumes to see a change: lastIsLogin starts null, so null then true gives
        // false, false then true gives true, true then true gives false.
        val isFromLogin = lastIsLogin == false && isLogin
        lastIsLogin = isLogin

        if (!state.firstResumeHandled) {
            state.firstResumeHandled = true
            val isColdStart = !hasStartedHomeLifecycle
            // Marked before the routed-away check, so a cold start that routed away still uses up
            // coldStart and the next home activity reports foreground.
            hasStartedHomeLifecycle = true

            // 创建时已跳走的首页，首次 resume 不触发
            if (state.routedAwayOnCreate) {
                TriggerFlowLogger.info("home_trigger_skip", "reason=routed_away_on_create")
                return
            }

            val defaultEntryType = if (isColdStart) {
                "coldStart"
            } else {
                "foreground"
            }
            dispatchHomeEntered(resolveEntryType(defaultEntryType, isFromLogin))
            return
        }

        dispatchHomeEntered(
            resolveEntryType("foreground", isFromLogin)
        )
    }

    private fun dispatchHomeEntered(entryType: String) {
        TriggerFlowLogger.info("trigger", "sceneType=ah_aic_home_dx_remind, entryType=$entryType")
        ActionPointDispatcher.dispatch(
            ActionPointEvent(
                sceneType = "ah_aic_home_dx_remind",
                params = mapOf("entryType" to entryType)
            )
        )
    }

    private fun resolveEntryType(defaultEntryType: String, isFromLogin: Boolean): String {
        val resolved = entryTypeResolver.resolve(defaultEntryType, isFromLogin)
        TriggerFlowLogger.info("home_entry_resolve", "isFromLogin=$isFromLogin, entryType=$resolved")
        return resolved
    }
}
