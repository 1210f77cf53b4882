/*
 * Asks the publish service for updates to both the main package and an instant patch, then turns a
 * main-package payload into the JSON string the update UI reads. Patch entries go straight to
 * TinkerManager. checkUpdate reports through an IUpdateHttpService.Callback via handleUpdate, and
 * checkUpdateForActionPoint reports a single UpgradeCheckResult. Both run on an IO coroutine scope
 * and share buildUpdateJsonIfNeeded, whose per-version reminder count lives in CatchUtils and is
 * cleared whenever a check finds no update.
 */
package com.briretec.llm.assistant.main.utils

import android.content.Context
import com.alibaba.emas.publish.EmasPublishCombineRequest
import com.alibaba.emas.publish.EmasPublishService
import com.briretec.llm.assistant.main.actionpoint.UpgradeCheckResult
import com.briretec.llm.assistant.main.network.model.UpdatePayload
import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService
import com.taobao.selvodor.GlobalConfig
import com.taobao.update.datasource.UpdateConstant
import com.uc.tinker.upgrade.TinkerManager
import com.uc.tinker.upgrade.util.SharedPreferencesUtil
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object  UpdateHelper  {

    /**
     * The scope is never cancelled, so checks keep running after the caller that started them has
     * gone.
     */
    private val  scope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns null when the reminder limit is reached, and otherwise a JSON object whose keys keep
     * their insertion order. The !! reads below throw if version, info, packageUrl or md5 is null.
     */
    internal fun  buildUpdateJsonIfNeeded(
        updatePayload: UpdatePayload,
        isManual: Boolean
    ) : String ?{

        // The limit applies only to automatic checks with remindStrategy "1". For example, with
        // remindCount "3" and 3 reminders already counted for this version, the method returns
        // null. With 2 counted, it records this reminder and carries on.
        if (!isManual && updatePayload.remindStrategy == "1"){
            val  remindCount = updatePayload.remindCount
            if (!remindCount.isNullOrBlank()){
                val  remindCountValue = updatePayload.remindCount?.toInt() ?: 0
                if (remindCountValue > 0){
                    val alreadyRemindCount = CatchUtils.getCurrentVersionAlreadyRemindCount(updatePayload.version)
                    if (alreadyRemindCount >= remindCountValue){
                        return null
                    }
                    CatchUtils.setCurrentVersionAlreadyRemindCount(updatePayload.version)
                }
            }
        }

        val updateResult = LinkedHashMap<String, Any>()
        updateResult["Code"] = 0
        updateResult["Msg"] = ""
        if (!isManual){
            // Automatic checks pass the remind strategy through as the status, while manual checks
            // always use 1.
            updateResult["UpdateStatus"] = updatePayload.remindStrategy?.toInt() ?: 0
        }else{
            updateResult["UpdateStatus"] = 1
        }
        // Int.MAX_VALUE is the largest Int, so this code is never lower than any Int version code
        // it is compared with.
        updateResult["VersionCode"] = Int.MAX_VALUE
        updateResult["VersionName"] = updatePayload.version!!
        updateResult["ModifyContent"] = updatePayload.info!!
        updateResult["DownloadUrl"] = updatePayload.packageUrl!!
        updateResult["ApkSize"] = (updatePayload.size?.toInt() ?:0) / 1024
        updateResult["ApkMd5"] = updatePayload.md5!!
        updateResult["Title"] = ""

        updateResult["ApkSize"] = 0

        return updateResult.toJsonString()
    }

    /**
     * The work runs on the IO scope, and callBack is called only when a main payload produces
     * JSON.
     */
    fun checkUpdate(context: Context, isManual: Boolean = false, callBack: IUpdateHttpService.Callback){
        scope.launch {
            log("checkUpdate, isManual: $isManual")
            withContext(Dispatchers.IO){
                val combineRequest = EmasPublishCombineRequest()
                combineRequest.appVersion = GlobalConfig.getVersion()
                combineRequest.bizList = mutableListOf("main", "instantpatch")
                combineRequest.bizMap = mutableMapOf("main" to GlobalConfig.getVersion(), "instantpatch" to SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0"))
                val result = EmasPublishService.getInstance().sendCombineActiveMtop(combineRequest)
                if (result != null
                    && result.success
                    && result.hasUpdate){
                    log("has update, update info: ${result.updateInfo}")
                    // Entries are handled in list order, so patches listed before the main entry
                    // are forwarded, and those after it are skipped once the main entry returns.
                    result.updateInfo.forEach { updateInfo ->
                        if ("main" == updateInfo.biz){
                            val updatePayload = _gson.fromJson(updateInfo.payload.toJsonString(), UpdatePayload::class.java)
                            updatePayload?.let {
                                handleUpdate(context, it, isManual, callBack)
                                // Returning here skips the "no update" log and the toast, even
                                // when handleUpdate withheld the callback because of the reminder
                                // limit.
                                return@withContext
                            } ?: loge("toJavaObject is null")
                        }else if ("instantpatch" == updateInfo.biz){
                            TinkerManager.getInstance().onUpdate(false, updateInfo.payload, UpdateConstant.EMAS_PUBLISH)
                        }
                    }
                }else{
                    // A failed or empty response also resets the reminder count.
                    CatchUtils.removeCurrentVersionAlreadyRemindCount()
                }
                log("no update info.")
                // This line is also reached when the response held only patch entries or a main
                // payload that could not be parsed.
                if (isManual){
                    toast("已经是最新版本")
                }
            }
        }
    }

    fun checkUpdateForActionPoint(callback: (UpgradeCheckResult) -> Unit) {
        // The flag makes sure callback fires at most once across every exit path and the onFailure
        // handler.
        val completed = AtomicBoolean(false)
        scope.launch {
            // Any exception thrown, including one from parsing or from callback itself, becomes a
            // Failed result.
            runCatching {
                val combineRequest = EmasPublishCombineRequest()
                combineRequest.appVersion = GlobalConfig.getVersion()
                combineRequest.bizList = mutableListOf("main", "instantpatch")
                combineRequest.bizMap = mutableMapOf(
                    "main" to GlobalConfig.getVersion(),
                    "instantpatch" to SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "0")
                )

                val result = EmasPublishService.getInstance().sendCombineActiveMtop(combineRequest)
                    ?: run {
                        complete(completed, callback, UpgradeCheckResult.Failed(IllegalStateException("empty update response")))
                        return@launch
                    }
                if (!result.success) {
                    complete(completed, callback, UpgradeCheckResult.Failed(IllegalStateException("update request failed")))
                    return@launch
                }
                if (!result.hasUpdate) {
                    CatchUtils.removeCurrentVersionAlreadyRemindCount()
                    complete(completed, callback, UpgradeCheckResult.NoPopup("no update"))
                    return@launch
                }

                result.updateInfo.forEach { updateInfo ->
                    if ("main" == updateInfo.biz) {
                        val updatePayload = _gson.fromJson(updateInfo.payload.toJsonString(), UpdatePayload::class.java)
                            ?: run {
                                complete(completed, callback, UpgradeCheckResult.Failed(IllegalStateException("invalid main update payload")))
                                return@launch
                            }
                        val json = buildUpdateJsonIfNeeded(updatePayload, false)
                        if (json == null) {
                            complete(completed, callback, UpgradeCheckResult.NoPopup("remind limit reached"))
                        } else {
                            complete(completed, callback, UpgradeCheckResult.NeedPopup(json))
                        }
                        return@launch
                    } else if ("instantpatch" == updateInfo.biz) {
                        TinkerManager.getInstance().onUpdate(false, updateInfo.payload, UpdateConstant.EMAS_PUBLISH)
                    }
                }
                // This is reached when no entry had biz "main".
                complete(completed, callback, UpgradeCheckResult.NoPopup("no main package update"))
            }.onFailure { throwable ->
                complete(completed, callback, UpgradeCheckResult.Failed(throwable))
            }
        }
    }

    private fun complete(
        completed: AtomicBoolean,
        callback: (UpgradeCheckResult) -> Unit,
        result: UpgradeCheckResult
    ) {
        // compareAndSet lets only the first call through. Without it, a callback that throws would
        // be called a second time from onFailure.
        if (completed.compareAndSet(false, true)) {
            callback(result)
        }
    }

    /**
     * When the reminder limit is reached it returns silently, and callBack gets neither success
     * nor error.
     */
    internal fun handleUpdate(context: Context, updatePayload: UpdatePayload, isManual: Boolean = false, callBack: IUpdateHttpService.Callback){
        val updateJsonStr = buildUpdateJsonIfNeeded(updatePayload, isManual)
        if (updateJsonStr == null) {
            return
        }
        callBack.onSuccess(updateJsonStr)
    }
}
