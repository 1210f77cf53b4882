/*
 * Fetches experiment bucket data for app pages and attaches it to analytics tracking. init
 * registers an activity lifecycle callback that maps an activity's simple class name to a page id
 * and starts a fetch on the IO dispatcher. fetchExperiments turns the callback-based MTOP request
 * into a suspending call and serializes the returned experiments to JSON. It stores that JSON in
 * two caches: one keyed by page id and one keyed by each tracking page name the response lists. A
 * tracker listener reads those caches to add an "experiments" value to page properties and
 * outgoing events. Activities created before init runs trigger no fetch.
 */
package com.briretec.llm.assistant.main.network

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.briretec.llm.assistant.main.network.model.ExperimentBucketInData
import com.briretec.llm.assistant.main.network.model.ExperimentBucketOutData
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.business.GsonHelper
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.ut.mini.UTAnalytics
import com.ut.mini.UTTracker
import com.ut.mini.module.trackerlistener.UTTrackerListener
import com.ut.mini.module.trackerlistener.UTTrackerListenerMgr
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

object ExperimentManager {

    /**
     * Key in the tracker's log map that holds the page name, used in send to look up
     * pageNameCache.
     */
    private const val ALOG_KEY_PAGE = "PAGE"

    /**
     * 根据 className map 取出固定的 pageId
     */
    private val pageIdMap : Map<String, String> = mapOf(
        "MainActivity" to ExperimentPageId.HOME,               // 首页
        "SearchResultTypeActivity" to ExperimentPageId.SEARCH,      // 搜索结果页
        "ChannelContentActivity" to ExperimentPageId.RECOMMEND,    // 推荐页
        "AIAnswerChatActivity" to ExperimentPageId.QA,          // QA 页面
        "GuidelineArticleActivity" to ExperimentPageId.DETAIL,        // 指南详情页
        "LiteratureActivity" to ExperimentPageId.DETAIL,        // 文献详情页
        "DrugDetailActivity" to ExperimentPageId.DETAIL,        // 药品详情
        "MaterialDetailActivity" to ExperimentPageId.DETAIL,        // 器材详情
        "KnowledgeBaseActivity" to ExperimentPageId.KNOWLEDGE,     // 知识库首页
        "KnowledgeFolderActivity" to ExperimentPageId.KNOWLEDGE,     // 知识库子目录页
        "ReadArticleActivity" to ExperimentPageId.READ,          // 新版阅文详情
        "DRAMELORReadActivity" to ExperimentPageId.READ            // 旧版阅文详情
    )

    /**
     * 实验桶缓存，键为pageId，值为实验桶信息
     */
    private val pageIdCache = ConcurrentHashMap<String, String>()

    /**
     * 实验桶缓存，键为埋点的 pageName，值为实验桶信息
     */
    @Volatile
    private var pageNameCache: Map<String,String> = mapOf()

    /**
     * Page ids whose fetch has started. Only a thrown exception clears an entry, so a result that
     * is not an API success is not retried.
     */
    private val fetchedPageIds = ConcurrentHashMap<String, Boolean>()

    private val mtop = MtopBusiness()

    private suspend fun fetchExperiments(pageId: String) {
        // The mark is set before the network call, so later creations of an activity mapped to the
        // same page id skip the request.
        if (fetchedPageIds.containsKey(pageId)) return
        
        fetchedPageIds[pageId] = true

        try {
            val data = ExperimentBucketInData(pageId)
            // Suspends until the listener resumes it with a success or failure MtopResult. Both
            // branches take the trace id from the first x-eagleeye-id header value.
            val result = suspendCoroutine<MtopResult<ExperimentBucketOutData>> { continuation ->
                mtop.request(
                    data, ExperimentBucketOutData::class.java, 10000, null, MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, apiResult: MtopResponse?) {
                            // If the header list is empty, get(0) throws. The catch turns that
                            // into a null trace id so the continuation is still resumed.
                            val eagleId = try {
                                apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    retCode = apiResult?.retCode,
                                    retMsg = apiResult?.retMsg,
                                    traceId = eagleId
                                )
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            val eagleId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // The as? cast turns a payload of another type into a success with
                            // null data, which the check below then ignores.
                            continuation.resume(
                                MtopResult.success(
                                    data = data as? ExperimentBucketOutData,
                                    traceId = eagleId,
                                    retCode = response?.retCode,
                                    retMsg = response?.retMsg,
                                )
                            )
                        }
                    }
                )
            }

            // The caches change only when the call succeeded and returned data. Otherwise both
            // caches are left as they were.
            if (result.isApiSuccess && result.data != null) {
                // 正常的加入缓存
                val json = GsonHelper.getInstance().toJson(result.data!!.experiments) ?: return
                // The same JSON string is stored under the page id and under every page name
                // listed in the response.
                pageIdCache[pageId] = json
                // 处理 pageNames 作为 key 的缓存
                result.data!!.pageNames?.let { updatePageNameCache(it, json) }
                log("ExperimentManager fetchExperiments success: pageId=$pageId, pageNames=${result.data!!.pageNames}")
            }
        } catch (e: Exception) {
            // The two-argument remove clears the mark only if it is still true, so the next
            // creation of such an activity can try the fetch again.
            fetchedPageIds.remove(pageId, true)
            log("ExperimentManager fetchExperiments error: ${e.message}")
        }
    }

    /**
     * Synchronized so that two fetches finishing together cannot drop each other's names. Readers
     * in send use the volatile field without locking and see either the old map or the new one.
     */
    @Synchronized
    private fun updatePageNameCache(pageNames: List<String>, json: String) {
        // Works on a copy, so readers never see a map that is being changed. For example, {a: X}
        // with names [b] and JSON Y becomes {a: X, b: Y}, and a name that is already present takes
        // the newer JSON.
        val tempMap = HashMap<String,String>(pageNameCache)
        pageNames.forEach { pageName->
            tempMap[pageName] = json
        }

        pageNameCache = tempMap
    }

    // 初始化入口
    fun init(app: Application) {
        // 页面创建时按 pageId 拉取实验桶
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Only creation triggers a fetch. The other lifecycle events do nothing.
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Activities missing from pageIdMap are ignored. LiteratureActivity and
                // DrugDetailActivity both map to "detail", so only the first of them created
                // triggers a fetch.
                val pageId = pageIdMap[activity::class.java.simpleName] ?: return
                // A new scope is made for each creation and is not tied to the activity, so the
                // fetch keeps running after that activity is destroyed.
                CoroutineScope(Dispatchers.IO).launch {
                    fetchExperiments(pageId)
                }
            }

        })

        // 在页面销毁的时候更新experiments到页面属性
        UTTrackerListenerMgr.getInstance().registerListener(object : UTTrackerListener() {
            override fun trackerListenerName(): String = "aic_experiment"

            override fun pageAppear(
                utTracker: UTTracker?,
                aPageObject: Any?,
                aCustomPageName: String?,
                aIsDonotSkipFlag: Boolean
            ) {
            }

            // 监听界面销毁动作，填充pageProperties（key:experiments, val：实验id）
            override fun pageDisAppear(utTracker: UTTracker?, aPageObject: Any?) {
                // The page id is derived from the class name, so page objects that are not an
                // Activity are skipped.
                if (aPageObject !is Activity) return
                val pageId = pageIdMap[aPageObject::class.java.simpleName] ?: return
                // If the fetch for this page has not finished yet, no page property is set.
                val experiments = pageIdCache[pageId] ?: return
                UTAnalytics.getInstance().defaultTracker.updatePageProperties(aPageObject, mutableMapOf(Pair("experiments", experiments)))
            }

            override fun updateNextPageProperties(utTracker: UTTracker?, aProperties: Map<String?, String?>?) {

            }

            override fun updatePageName(utTracker: UTTracker?, aPageObject: Any?, aPageName: String?) {
            }

            override fun send(utTracker: UTTracker?, aLogMap: Map<String?, String?>?) {
                // 监听事件的发送动作，补充页面的PageProperties到事件（key:experiments, val：实验id）
                val pageName = aLogMap?.get(ALOG_KEY_PAGE) ?: return
                // Events are matched by tracking page name rather than page id. The cast lets the
                // entry be written into the event's own log map before it is sent.
                val experiments = pageNameCache[pageName] ?: return
                (aLogMap as? MutableMap<String?, String>)?.put("experiments", experiments)
            }

        })
    }

}
