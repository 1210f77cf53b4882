package com.briretec.llm.assistant.preload

import android.app.Application

/**
 * Keeps data loaded ahead of a page (by page tag, then data key) and hands it over when the page
 * registers, or at once if the page is already open. Used on the main thread.
 */
object PreLoadCenter {
    private val pagers = mutableMapOf<String, IPreLoad>()
    private val saved = mutableMapOf<String, MutableMap<String, Any>>()

    fun init(app: Application) {
        saved.clear()
    }

    /** Any page may call this; only IPreLoad pages take part. */
    fun registerPager(pager: Any) {
        if (pager !is IPreLoad) return
        pagers[pager.tag()] = pager
        val data = saved[pager.tag()] ?: return
        if (pager.oneShot()) saved.remove(pager.tag())
        pager.notify(HashMap(data))
    }

    fun unRegisterPaper(pager: Any) {
        if (pager !is IPreLoad) return
        if (pagers[pager.tag()] === pager) pagers.remove(pager.tag())
    }

    /** Hands the data to the open page with this tag, else keeps it until that page registers. */
    fun notifyOrSave(tag: String, key: String, data: Any) {
        val pager = pagers[tag]
        if (pager == null || !pager.oneShot()) {
            saved.getOrPut(tag) { mutableMapOf() }[key] = data
        }
        pager?.notify(mapOf(key to data))
    }
}
