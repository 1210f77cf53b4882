/*
 * Drives the home screen's state by requesting the info feed, remind configs, keyword hints, AB
 * flags and a default folder through MtopBusiness, then publishing the results into LiveData
 * fields. onResume clears two load flags and starts the feed, keyword and remind requests. The
 * search hint is sent only after both the keyword and remind paths report done. Remind items come
 * either from requestRemindInfo or from the preload notify callback, and both routes pass through
 * onRemindResult, which dispatches by remind type into LiveData or CatchUtils caches. Upload
 * cancellation and the delayed QA mask job share mutable state held on the instance.
 */
package com.briretec.llm.assistant.main.home

import android.content.Context
import android.net.Uri

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.alibaba.fastjson.JSONObject
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.article.AIChatHelper
import com.briretec.llm.assistant.main.article.WebGlobals
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.model.DefaultFolderInData
import com.briretec.llm.assistant.main.network.model.InfoFlowInData
import com.briretec.llm.assistant.main.network.model.InfoFlowOutData
import com.briretec.llm.assistant.main.network.model.KnowledgeFolderItem
import com.briretec.llm.assistant.main.network.model.ListModelOutData
import com.briretec.llm.assistant.main.network.model.ModelListInData
import com.briretec.llm.assistant.main.network.model.RemindGetInData
import com.briretec.llm.assistant.main.network.model.RemindGetOutData
import com.briretec.llm.assistant.main.network.model.RemindItem
import com.briretec.llm.assistant.main.network.model.RemindMediaItem
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.CatchKeyEnum
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.DelayTaskManager
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.FileUploadingTipDialog
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.briretec.llm.assistant.preload.IPreLoad
import com.taobao.selvodor.business.out.UserInfoCheckOutData

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import mtopsdk.mtop.domain.MethodEnum

/**
 * Implements IPreLoad, so preloaded responses can be pushed in through notify and matched by tag.
 */
class MainFragmentViewModel: SimpleViewModel(), IPreLoad {
    val mtop = MtopBusiness()
    val needShowAuthVip = MutableLiveData<RemindItem>()
    val mainAnimationConfig = MutableLiveData<RemindMediaItem?>()
    val userInfo = MutableLiveData<UserInfoCheckOutData?>()
    val questionnaire = MutableLiveData<RemindItem>()
    val defaultFolder = MutableLiveData<KnowledgeFolderItem>()
    val mainSearchHintLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val sendModalQaLiveData: MutableLiveData<Pair<Boolean,Boolean>> by lazy { MutableLiveData<Pair<Boolean,Boolean>>() }
    val pptEntryVisibleLiveData = MutableLiveData<Boolean>()
    val infoFlowLiveData:MutableLiveData<InfoFlowOutData?> by lazy { MutableLiveData<InfoFlowOutData?>() }
    var isFirstInfoFlowExp = true
    val showQaMaskLiveData: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    /**
     * Set true once the keyword config load of the current resume finishes. Together with
     * remindLoad it gates setHomeSearchHint.
     */
    private var keywordActiveLoad: Boolean = false
    /**
     * Counts VIP-by-auth reminds posted while logged in. onResume never resets it, so once it is
     * nonzero no further such reminds are posted for the life of this view model.
     */
    var memberActivitiesCount: Int  = 0
    /**
     * The logged-out counterpart of memberActivitiesCount, with the same never-reset rule.
     */
    var loginActivitiesCount: Int = 0
    private var remindLoad: Boolean = false
    private val delayTask: DelayTaskManager by lazy { DelayTaskManager() }

    var isUploading = false

    var currentProgress = 0
    var fileDialog: FileUploadingTipDialog? = null

    var isHasMemberActivities  = false

    var pendingQaMaskQuery: String? = null
    /**
     * Holds the pending delayed mask post so that a newer remind can cancel it. It is set back to
     * null when the delay fires.
     */
    private var showQaMaskJob: kotlinx.coroutines.Job? = null

    /**
     * 获取信息流数据
     */
    private fun getInfoFlowData(){
        launch {
            // feedLastReadTime comes from shared preferences and falls back to a fixed string when
            // blank. Either value must be a decimal number, because toLong is applied to it.
            val result = mtop.request(
                InfoFlowInData(feedLastReadTime.ifBlank { "1767196800000" }.toLong()),
                InfoFlowOutData::class.java,
                10000, null,
                method = MethodEnum.POST
            )
            // The feed is published only when the call succeeds and carries a non-blank andriod
            // path. Every other outcome sets null.
            if (result.isApiSuccess && result.data != null && result.data?.path != null){
                val url = result.data?.path?.andriod
                if (url != null && url.isNotBlank()){
                    infoFlowLiveData.value = result.data
                }else{
                    infoFlowLiveData.value = null
                }
            }else{
                infoFlowLiveData.value = null
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing both flags first makes the hint wait for this resume's keyword and remind
        // results instead of reusing earlier ones.
        remindLoad = false
        keywordActiveLoad = false
        userInfo.value = AppGlobals.userInfo
        getInfoFlowData()
        getKeywordActiveConfig()
        requestRemindInfo()
        launch {
            refreshTokenIfEnabled()
        }
    }

    /**
     * 获取关键字推荐
     */
    private fun getKeywordActiveConfig(){
        launch {
            AppGlobals.getKeywordActiveConfig()
            // The flag is set once the config call returns, whatever its outcome, because nothing
            // here checks a result.
            keywordActiveLoad = true
            setHomeSearchHint()
        }
    }

    /**
     * 获取模型列表
     */
    private fun getModelList(){
        launch {
            val result = mtop.request(
                ModelListInData(),
                ListModelOutData::class.java,
                10000, null,
                method = MethodEnum.GET
            )
            // On failure the list already held by DoctorInfoCacheManager is left unchanged.
            if (result.isSuccess && result.data != null){
                DoctorInfoCacheManager.getInstance().modelList =
                    result.data?.result
            }
        }
    }

    fun upLoadFile(localFile: File?) {
        if (localFile == null) {
            return
        }
        // A null file is ignored. Otherwise uploadLocalFile runs on the IO dispatcher.
        launch { 
            withContext(Dispatchers.IO) {
                uploadLocalFile(localFile)
            }
        }
    }

    /**
     * Runs action at once when no upload is active. During an upload it shows a tip dialog and
     * runs action only if the user cancels it.
     */
    fun goNextOperation(context: Context, fm: FragmentManager,  action: (() -> Unit)? = null){
        if (AIChatHelper.isUploading){
            fileDialog = FileUploadingTipDialog(context, fm).setCancel {
                // Checked again because the upload may finish while the dialog is open. In that
                // case cancelling does nothing and action is not invoked.
                if (AIChatHelper.isUploading){
                    isUploading = false
                    loadingProgressState.postValue(LoadingModel.Failure("文件上传取消"))
                    currentProgress = 0
                    AIChatHelper.stop()
                    action?.invoke()
                }
            }
            fileDialog?.show()
        }else{
            action?.invoke()
        }
    }

    fun handleBenefitDialog(){

    }

    private fun onRemindResult(result: RemindGetOutData){
        // A null result list returns early. Item types not matched below are ignored.
        val data = result.result ?: return
        if (data.isNotEmpty()){
            for (datum in data) {
                val remindType = datum.remindType
                // 会员流量弹窗
                if (remindType == RemindType.SEND_VIP_BY_AUTH_REMIND.value){
                    // Login state picks which counter gates the dialog. A counter rises only for
                    // items with shouldRemind true, so for example a false item is posted, then a
                    // true one is posted and sets the counter to 1, and later items are skipped.
                    if (DoctorInfoCacheManager.getInstance().isLogin){
                        if (memberActivitiesCount == 0){
                            needShowAuthVip.value = datum
                            if (datum.shouldRemind == true){
                                memberActivitiesCount++
                            }
                        }
                    }else{
                        if (loginActivitiesCount == 0){
                            needShowAuthVip.value = datum
                            if (datum.shouldRemind == true){
                                loginActivitiesCount++
                            }
                        }
                    }
                }else if (remindType == RemindType.EVERYONE_ASKING_MODULE.value){
                    questionnaire.value = datum
                }else if (remindType == RemindType.JOURNAL_HERO_IMAGE.value){
                    // Uses postValue where the neighbouring branches set value directly, so
                    // delivery to observers is deferred to the main thread.
                    mainAnimationConfig.postValue(datum.attribute?.app)
                }else if (remindType == RemindType.QUESTION_MASH_REMIND.value){
                    // This type is not among the ids that requestRemindInfo asks for.
                    CatchUtils.setMemberActivitiesInfo(datum)
                } else if (remindType == RemindType.BENEFIT_QUESTION_MASH_REMIND.value){
                    CatchUtils.setBenefitInfo(datum)
                    // Benefit info feeds the fallback in sendHint, so the hint is tried again
                    // here. It still goes out only if both load flags are set.
                    setHomeSearchHint()
                    handleBenefitDialog()
                }else if (remindType == RemindType.JOURNAL_QA_DISPLAY.value){
                    // Without shouldRemind the logo and description are cleared rather than kept
                    // from an earlier response.
                    if (datum.shouldRemind == true) {
                        CatchUtils.setQaAndDisplayLogo(datum.attribute?.icons)
                        CatchUtils.setQaAndDisplayDesc(datum.attribute?.channelTips ?: "")
                    } else {
                        CatchUtils.setQaAndDisplayLogo(null)
                        CatchUtils.setQaAndDisplayDesc("")
                    }
                }
            }
        }
    }

    /**
     * 弹窗类接口
     */
    private fun requestRemindInfo(){
        launch {
            val remindIds = mutableListOf<String>(RemindType.SEND_VIP_BY_AUTH_REMIND.value,
                RemindType.EVERYONE_ASKING_MODULE.value, RemindType.BENEFIT_QUESTION_MASH_REMIND.value, RemindType.JOURNAL_HERO_IMAGE.value, RemindType.JOURNAL_QA_DISPLAY.value)
            val result = mtop.request(
                RemindGetInData(remindIds),
                RemindGetOutData::class.java, 10000, null, method = MethodEnum.GET
            )
            // Marked done before the result is checked, so a failed request still lets the hint go
            // out with defaults.
            remindLoad = true
            if (result.isSuccess && result.data != null){
                val data = result.data?.result
                if (data != null && data.isNotEmpty()){
                    onRemindResult(result.data!!)
                }
            }
            setHomeSearchHint()
        }
    }

    fun sendHint(){
        // Priority order: an active keyword hint for the main scene, then the scene hint when
        // benefit shouldRemind is true, then the fixed text. Example: a blank active hint, benefit
        // true and a null scene main all give the fixed text.
        val active = CatchUtils.getSearchHintActiveInfo(CatchKeyEnum.MAIN.value)
        if (!active.isNullOrBlank()){
            mainSearchHintLiveData.value = active
        }else{
            val flag = CatchUtils.getBenefitInfo()?.shouldRemind == true
            mainSearchHintLiveData.value = if (flag){
                CatchUtils.getSceneHintData()?.main ?: "为您解决一切医学问题..."
            }else {
                "为您解决一切医学问题..."
            }
        }
    }

    private fun setHomeSearchHint(){
        // The hint is sent only once both loads of the current resume are done. The keyword path
        // and the remind request each call this, so whichever finishes last sends it.
        if (keywordActiveLoad && remindLoad){
            sendHint()
        }
    }

    override fun <T> notify(data: Map<String, T>) {
        for (entry in data.entries) {
            // Entries are keyed by class name. Only a RemindGetOutData entry is handled, and it is
            // skipped when its result list is empty.
            if (entry.key == RemindGetOutData::class.java.name){
                val rData = entry.value as RemindGetOutData
                val result = rData.result
                if (result != null && result.isNotEmpty()){
                    onRemindResult(rData)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        refreshAbConfig()
    }

    /**
     * 刷新命中的ab实验
     */
    fun refreshAbConfig(){
        launch {
            AppGlobals.refreshAbConfig()
            // Flags are read only after the refresh returns. The pair holds modalQa first and asr
            // second, and both default to false.
            sendModalQaLiveData.value = Pair(
                AppGlobals.getAbConfigBoolean("modalQa", false),
                AppGlobals.getAbConfigBoolean("asr", false)
            )
            pptEntryVisibleLiveData.value = AppGlobals.getAbConfigBoolean("ppt")
        }
    }

    /**
     * Persisted under main_search_hint, with the same default text that sendHint uses.
     */
    var mainSearchHint: String by SpDelegate(AppGlobals.application, "main_search_hint", "为您解决一切医学问题...")

    /**
     * Read-only view of the value stored in the WebGlobals preference file under
     * feedLastReadTimeKey. It is blank until something writes it.
     */
    private val feedLastReadTime: String by SpDelegate(AppGlobals.application, WebGlobals.webSpName, "", WebGlobals.feedLastReadTimeKey)

    var isRequestPermission: Boolean by SpDelegate(AppGlobals.application, "request_permission", false)

    val loadingProgressState by lazy { MutableLiveData<LoadingModel>() }

    /**
     * Repeats the cancellation steps of the goNextOperation dialog without a callback. It does
     * nothing when no upload is running.
     */
    fun stopUpload(){
        if (AIChatHelper.isUploading){
            isUploading = false
            loadingProgressState.postValue(LoadingModel.Failure("文件上传取消"))
            currentProgress = 0
            AIChatHelper.stop()
        }
    }

    fun handleLocalFile(localFileUri: Uri, context: Context) {
        launch {
            loadLocalFile(
                localFileUri = localFileUri,
                context = context,
                model = this@MainFragmentViewModel
            )
        }
    }

    fun refreshInfo(){
        launch {
            refreshInfoWork()
        }
        // Started outside the launch block above, not after refreshInfoWork inside it.
        refreshBenefit()
    }

    fun refreshBenefit(isRefreshBenefit: Boolean = true){
        launch {
            // The named model argument makes this resolve to the overload that takes the view
            // model, not to this method.
            refreshBenefit(
                isRefreshBenefit = isRefreshBenefit,
                model = this@MainFragmentViewModel
            )
        }
    }

    fun handleMainPageQuestionRemind(data: JSONObject?) {
        // A missing attribute gives an empty query, which returns below just like a blank one.
        if (data == null || !data.getBooleanValue("shouldRemind")) {
            return
        }
        val attribute = data.getJSONObject("attribute")
        val query = attribute?.getString("query") ?: ""
        if (query.isBlank()) {
            return
        }
        // Cancelling the previous job means only the last query is posted, one second after the
        // last call. Example: calls at 0 ms and 500 ms post only the second query, at 1500 ms.
        showQaMaskJob?.cancel()
        showQaMaskJob = delayTask.cancellableDelayTask(1000L) {
            showQaMaskLiveData.postValue(query)
            showQaMaskJob = null
        }
    }

    /**
     * 请求首页默认文件夹ID
     */
    fun requestDefaultFolder(){
        launch {
            val result = mtop.request(DefaultFolderInData(),
                KnowledgeFolderItem::class.java, 10000, null, method = MethodEnum.GET)
            // The folder is posted only when both id and name are present. An API failure toasts
            // the server message, while a success with incomplete data is silent.
            if (result.isApiSuccess){
                val data = result.data
                if (data != null && !data.folderId.isNullOrEmpty() && data.folderName.isNotEmpty()) {
                    defaultFolder.postValue(data)
                }
            }else{
                result.retMsg.toast()
            }
        }
    }

    override fun oneShot(): Boolean {
        return super.oneShot()
    }

    override fun tag(): String {
        // The tag is the fully qualified class name.
        return MainFragmentViewModel::class.java.name
    }

}
