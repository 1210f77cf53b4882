/*
 * Caches remote settings and keeps small usage counters in one singleton object. Remote config
 * arrives as lists of KeywordActiveConfigItem: each set method takes the first item with its
 * config key and stores either the raw string or a parsed map. The get methods read those fields
 * back, parsing JSON again on every call and falling back to defaults. Tourist search and view
 * limits, per-version remind counts and the once-a-day member tip flag are kept as JSON text or
 * numbers in SpDelegate properties. The other fields live only in memory for the life of the
 * process. Login state from DoctorInfoCacheManager decides whether the tourist limits apply at
 * all.
 */
package com.briretec.llm.assistant.main.utils

import android.annotation.SuppressLint

import androidx.collection.ArrayMap

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.KeywordActiveConfigItem
import com.briretec.llm.assistant.main.network.model.KeywordActiveConfigVal
import com.briretec.llm.assistant.main.network.model.RemindItem
import com.briretec.llm.assistant.main.network.model.SceneHintData
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import com.uc.util.base.endecode.Md5Utils

import java.util.Calendar

import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object CatchUtils {
    /**
     * JSON text of a map from the MD5 of each searched keyword to a count. The empty default means
     * no tourist search has been recorded yet.
     */
    private var current_search_num_info by SpDelegate(AppGlobals.application, "ali_current_search", "")
    /**
     * In-memory only and empty after a process restart. Keys are always the MD5 of the caller's
     * key, so the helpers below must hash the same way.
     */
    private val mainSearchCollectCatch: ArrayMap<String, String> by lazy { ArrayMap() }
    private var mErrorMessageInfo: Map<String, String>? = null
    private var appCommonConfig: String? = null
    private var multiQaConfig: String by SpDelegate(AppGlobals.application, "multi_qa_config", "")
    private var funNlsConfigCache: String by SpDelegate(AppGlobals.application, "fun_nls_config", "")
    private var mRemindItem: RemindItem? = null
    private var mBenefitInfo: RemindItem? = null

    /**
     * Holds the last date string written by isShowMemberTip, in the same unpadded year-month-day
     * form it builds.
     */
    private var showMemberDate by SpDelegate(AppGlobals.application, "ali_member_info", "")
    private val calendar: Calendar get() = Calendar.getInstance()

    /**
     * JSON text of a map from version string to the number of reminders already shown for that
     * version.
     */
    private var ali_version_already_remind_count by SpDelegate(AppGlobals.application, "ali_version_already_remind_count", "")
    private var mKeywordActiveInfo: Map<String, KeywordActiveConfigVal>? = null
    private var mSearchHintActiveInfo: Map<String, String>? = null

    private var emptyErrorDesc = ""

    private var mQaAndDisplayDesc = ""

    private var mQaAndDisplayLogo: List<String>? = null

    /**
     * JSON text of a map holding one MD5 key built from the app version and the user id.
     * saveCurrentVersionMemberActivitiesCountInfo replaces the whole map each time.
     */
    private var currentVersionMemberActivitiesCountInfo by SpDelegate(
        AppGlobals.application,
        "ali_current_version_member_activities_count",
        ""
    )
    private var touristViewZhyCount by SpDelegate(AppGlobals.application, "tourist_view_zhy_count", 0)

    fun getEmptyError(): String {
        return emptyErrorDesc
    }

    fun getKeywordActiveInfo(keyword: String): String? {
        if (mKeywordActiveInfo == null) {
            return null
        }
        // Only the router field of the matched config value is returned. A keyword with no entry
        // yields null.
        return mKeywordActiveInfo!![keyword]?.router
    }

    fun getSearchHintActiveInfo(keyHint: String): String? {
        if (mSearchHintActiveInfo == null) {
            return null
        }
        return mSearchHintActiveInfo!![keyHint]
    }

    fun getSceneHintData(): SceneHintData? {
        if (mBenefitInfo?.attribute?.sceneHint.isNullOrBlank()) {
            return null
        }
        // The sceneHint text is parsed again on every call, so later changes to the benefit item
        // show up without extra work.
        return GsonHelper.getInstance().fromJson(mBenefitInfo?.attribute?.sceneHint, SceneHintData::class.java)
    }

    // Tourists may only search a limited number of distinct keywords
    fun isCanSearch(searchKey: String): Boolean {
        if (DoctorInfoCacheManager.getInstance().isLogin()) return true
        // A blank key is allowed and never counted, matching resetCurrentSearchNum, which ignores
        // blank keywords.
        if (searchKey.isNullOrBlank()) return true
        val searchNumInfoInfo = if (!current_search_num_info.isNullOrBlank()) {
            _gson.fromJson(current_search_num_info, ArrayMap::class.java) as ArrayMap<String, Int>
        } else {
            ArrayMap<String, Int>()
        }
        // A keyword searched before stays allowed even after the limit is reached.
        if (searchNumInfoInfo.containsKey(Md5Utils.getMD5(searchKey))) {
            return true
        }
        // The sum counts distinct recorded keywords, because resetCurrentSearchNum only ever
        // stores 1 per key. For example, with search_limit 3 and two keys stored, the sum is 2 and
        // a new keyword passes. Once it is recorded the sum becomes 3, so a fourth distinct
        // keyword is refused.
        return searchNumInfoInfo.values.sum() < AppGlobals.search_limit
    }

    fun resetCurrentSearchNum(keyword: String) {
        if (DoctorInfoCacheManager.getInstance().isLogin()) return
        if (keyword.isNullOrBlank()) return

        val searchNumInfoInfo = if (!current_search_num_info.isNullOrBlank()) {
            _gson.fromJson(current_search_num_info, ArrayMap::class.java) as ArrayMap<String, Int>
        } else {
            ArrayMap<String, Int>()
        }
        // Repeating a keyword leaves the stored text unchanged. This is what keeps each keyword's
        // count at 1.
        if (!searchNumInfoInfo.containsKey(Md5Utils.getMD5(keyword))) {
            searchNumInfoInfo[Md5Utils.getMD5(keyword)] = 1
            current_search_num_info = searchNumInfoInfo.toJsonString()
        }
    }

    fun getErrorMessageInfo(key: String?): String? {
        if (mErrorMessageInfo == null) return null
        if (key.isNullOrBlank()) return null
        return mErrorMessageInfo?.get(key)
    }

    fun setMemberActivitiesInfo(remindItem: RemindItem?) {
        mRemindItem = remindItem
    }

    fun getMemberActivitiesInfo(): RemindItem? {
        return mRemindItem
    }

    fun setBenefitInfo(benefit: RemindItem?) {
        mBenefitInfo = benefit
    }

    fun getBenefitInfo(): RemindItem? {
        return mBenefitInfo
    }

    fun isShowMemberTip(): Boolean {
        // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded. The calendar
        // is read anew on each call, so this date is today's.
        val now = calendar
        val currentDate = "${now[Calendar.YEAR]}-${(now[Calendar.MONTH] + 1)}-${now[Calendar.DAY_OF_MONTH]}"
        loge("member_info -----> $currentDate")
        // The first call on a given day stores the date and returns false. Every later call on
        // that same day returns true.
        if (showMemberDate.equals(currentDate)) {
            return true
        }
        showMemberDate = currentDate
        return false
    }

    fun getCurrentVersionAlreadyRemindCount(version: String?): Int {
        if (version.isNullOrBlank()) return 0
        val countInfo = if (ali_version_already_remind_count.isNullOrBlank()) {
            ArrayMap<String, Int>()
        } else {
            _gson.fromJson(ali_version_already_remind_count, ArrayMap::class.java) as ArrayMap<String, Int>
        }
        // The JSON text is read anew on each call, so a count written by
        // setCurrentVersionAlreadyRemindCount is seen at once.
        if (!countInfo.containsKey(version)) return 0
        return countInfo[version] ?: 0
    }

    fun setCurrentVersionAlreadyRemindCount(version: String?) {
        if (version.isNullOrBlank()) return
        val countInfo = if (ali_version_already_remind_count.isNullOrBlank()) {
            ArrayMap<String, Int>()
        } else {
            _gson.fromJson(ali_version_already_remind_count, ArrayMap::class.java) as ArrayMap<String, Int>
        }
        // The first call for a version stores 1; each later call adds one, giving 2, 3 and so on.
        if (!countInfo.containsKey(version)) {
            countInfo[version] = 1
        } else {
            countInfo[version] = countInfo[version]?.let {
                it + 1
            } ?: 1
        }
        ali_version_already_remind_count = countInfo.toJsonString()
    }

    fun removeCurrentVersionAlreadyRemindCount() {
        // This clears the counts for every version, not only the current one.
        ali_version_already_remind_count = ""
    }

    fun saveCollectMainSearchCatch(key: String, value: String) {
        mainSearchCollectCatch[Md5Utils.getMD5(key)] = value
    }

    fun getCollectMainSearchCatch(key: String): String? {
        return mainSearchCollectCatch[Md5Utils.getMD5(key)]
    }

    fun containsCollectMainSearchCatch(key: String): Boolean {
        return mainSearchCollectCatch.containsKey(Md5Utils.getMD5(key))
    }

    fun removeCollectMainSearchCatch(key: String) {
        mainSearchCollectCatch.remove(Md5Utils.getMD5(key))
    }

    fun setErrorMessageInfo(list: List<KeywordActiveConfigItem>? = null) {
        val keywordActiveConfigItem = list?.filter {
            // setEmptyError reads this same config key. This method parses the value as a map of
            // strings, while setEmptyError keeps it as raw text.
            it.configKey.equals("chatMsgEmptyErrorMsg")
        }
        val desc = if (keywordActiveConfigItem.isNullOrEmpty()) null else keywordActiveConfigItem[0]?.configVal
        // A missing item, a null value or a blank value clears any map stored before.
        mErrorMessageInfo = if (desc.isNullOrBlank()) {
            null
        } else {
            GsonHelper.getInstance().parseMap(desc, String::class.java)
        }
    }

    fun setEmptyError(list: List<KeywordActiveConfigItem>? = null) {
        val keywordActiveConfigItem = list?.filter {
            it.configKey.equals("chatMsgEmptyErrorMsg")
        }
        val desc = if (keywordActiveConfigItem.isNullOrEmpty()) null else keywordActiveConfigItem[0]?.configVal
        emptyErrorDesc = if (desc.isNullOrBlank()) {
            ""
        } else {
            desc
        }
    }

    fun setKeywordActiveInfo(list: List<KeywordActiveConfigItem>? = null) {
        val keywordActiveConfig = list?.filter {
            it.configKey.equals("keywordActivity")
        }
        val configVal = if (keywordActiveConfig.isNullOrEmpty()) null else keywordActiveConfig[0]?.configVal
        // Absent or blank config clears the previous map, so getKeywordActiveInfo then returns
        // null for every keyword.
        mKeywordActiveInfo = if (configVal.isNullOrBlank()) {
            null
        } else {
            GsonHelper.getInstance().parseMap(configVal, KeywordActiveConfigVal::class.java)
        }
    }

    fun setSearchHintActiveInfo(list: List<KeywordActiveConfigItem>? = null) {
        val keywordActiveConfig = list?.filter {
            it.configKey.equals("searchHint")
        }
        val configVal = if (keywordActiveConfig.isNullOrEmpty()) null else keywordActiveConfig[0]?.configVal
        mSearchHintActiveInfo = if (configVal.isNullOrBlank()) {
            null
        } else {
            GsonHelper.getInstance().parseMap(configVal, String::class.java)
        }
    }

    fun setAppCommonConfig(list: List<KeywordActiveConfigItem>? = null) {
        val appCommonConfig = list?.filter {
            it.configKey.equals("app_common")
        }
        // Unlike the map setters, a missing item leaves the previous value in place. A blank value
        // is still stored.
        appCommonConfig?.takeIf { it.isNotEmpty() }?.get(0)?.configVal?.let {
            CatchUtils.appCommonConfig = it
        }
    }

    fun setMultiQaConfig(list: List<KeywordActiveConfigItem>? = null) {
        val multiQaConfig = list?.filter {
            it.configKey.equals("multiple_qa")
        }
        // Only a present configVal overwrites the stored text. An absent item keeps the earlier
        // one.
        multiQaConfig?.takeIf { it.isNotEmpty() }?.get(0)?.configVal?.let {
            CatchUtils.multiQaConfig = it
        }
    }

    fun saveCurrentVersionMemberActivitiesCountInfo() {
        if (!DoctorInfoCacheManager.getInstance().isLogin()) return
        val key = Md5Utils.getMD5("${GlobalConfig.getVersion()}-${DoctorInfoCacheManager.getInstance().getUserId() ?: ""}")
        // Replaces the whole stored map with this single key, so only the latest version and user
        // pair is remembered.
        currentVersionMemberActivitiesCountInfo = ArrayMap<String, Int>().apply { this[key] = 1 }.toJsonString()
    }

    fun hasNoCurrentVersionMemberActivitiesCountInfo(): Boolean {
        // Tourists are always reported as having no record.
        if (!DoctorInfoCacheManager.getInstance().isLogin()) return true
        // Must build the key exactly as saveCurrentVersionMemberActivitiesCountInfo does, or a
        // saved record is never found.
        val key = Md5Utils.getMD5("${GlobalConfig.getVersion()}-${DoctorInfoCacheManager.getInstance().getUserId() ?: ""}")
        val countInfo = if (currentVersionMemberActivitiesCountInfo.isNullOrBlank()) {
            ArrayMap<String, Int>()
        } else {
            _gson.fromJson(currentVersionMemberActivitiesCountInfo, ArrayMap::class.java) as ArrayMap<String, Int>
        }
        return !countInfo.containsKey(key)
    }

    fun isTouristViewZhy(): Boolean {
        if (DoctorInfoCacheManager.getInstance().isLogin()) return true
        // True only before the first setTouristViewZhyCount call, since the count starts at 0 and
        // only grows.
        return touristViewZhyCount < 1
    }

    fun setTouristViewZhyCount() {
        if (DoctorInfoCacheManager.getInstance().isLogin()) return
        touristViewZhyCount++
    }

    private fun getMultiQaConfigJson(): JSONObject? {
        // Malformed JSON is swallowed and yields null. Each getter below then returns its own
        // default, as if no config had arrived.
        return try {
            if (multiQaConfig.isNullOrBlank()) {
                null
            } else {
                JSONObject(multiQaConfig)
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun getAppCommonConfigJson(): JSONObject? {
        return try {
            if (appCommonConfig.isNullOrBlank()) {
                null
            } else {
                JSONObject(appCommonConfig!!)
            }
        } catch (e: Exception) {
            null
        }
    }

    fun getQaMaxQueryLen(): Int {
        // The default applies both when the key is absent and when there is no usable config, so
        // the two fallbacks must be kept equal.
        return getMultiQaConfigJson()?.optInt("qa_max_query_len", 2500) ?: 2500
    }

    fun getShareMessageLimitCount(): Int {
        return getMultiQaConfigJson()?.optInt("shareMessageLimitCount", 50) ?: 50
    }

    fun setFunNlsConfig(list: List<KeywordActiveConfigItem>? = null) {
        val config = list?.filter {
            it.configKey.equals("qwen_asr_config")
        }
        val value = config?.firstOrNull()?.configVal
        // A blank or missing value keeps the earlier cached text instead of clearing it.
        if (!value.isNullOrBlank()) {
            funNlsConfigCache = value
        }
    }

    fun getFunNlsConfig(): String? {
        // Converts the blank default back to null for callers.
        return funNlsConfigCache.takeIf { it.isNotBlank() }
    }

    fun getVolcAsrBoostingTableId(): String {
        return getMultiQaConfigJson()?.optString("volc_asr_boosting_table_id", "YOUR_VOLC_ASR_BOOSTING_TABLE_ID") ?: "YOUR_VOLC_ASR_BOOSTING_TABLE_ID"
    }

    fun getAsrEngine(): String {
        return getMultiQaConfigJson()?.optString("asr_engine", "doubao") ?: "doubao"
    }

    fun getImgCompress(): Boolean {
        val json = getMultiQaConfigJson()
        // Compression is on when the key or the whole config is absent. Any stored value other
        // than 1 turns it off.
        return (json?.optInt("img_compress", 1) ?: 1) == 1
    }

    fun getImgCompressMaxSize(): Int {
        return getMultiQaConfigJson()?.optInt("img_compress_max_size", 3072) ?: 3072
    }

    fun getImgSelectMaxSize(): Int {
        return getMultiQaConfigJson()?.optInt("img_select_max_size", 10240) ?: 10240
    }

    fun getMaxImgCount(): Int {
        return getMultiQaConfigJson()?.optInt("max_img_count", 10) ?: 10
    }

    fun getQaAndDisplayDesc(): String {
        return mQaAndDisplayDesc
    }

    fun setQaAndDisplayDesc(desc: String) {
        mQaAndDisplayDesc = desc
    }

    fun getQaAndDisplayLogo(): List<String>? {
        return mQaAndDisplayLogo
    }

    fun setQaAndDisplayLogo(list: List<String>?) {
        mQaAndDisplayLogo = list
    }

    fun getFeedbackTitle(): String {
        // optString without a fallback yields an empty string for a missing key. The fallback
        // title is used only when the whole common config is absent or unparseable.
        return getAppCommonConfigJson()?.optString("feedback_title") ?: "联系客服"
    }

    fun getFeedbackText(): String {
        return getAppCommonConfigJson()?.optString("feedback_text") ?: ""
    }

    fun getFeedbackQrcode(): String {
        return getAppCommonConfigJson()?.optString("feedback_qrcode") ?: ""
    }
}
