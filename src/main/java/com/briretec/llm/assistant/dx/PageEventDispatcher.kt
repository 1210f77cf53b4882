/*
 * Keeps one handler per event name, tagged with an owner so that an owner can drop all its
 * handlers at once. Registering the same name again replaces the earlier handler.
 */
package com.briretec.llm.assistant.dx

import com.alibaba.fastjson.JSONObject
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger

object PageEventDispatcher {
    data class Registration(
        val owner: Any,
        val handler: (JSONObject?) -> Unit
    )

    private val registrations = mutableMapOf<String, Registration>()

    @Synchronized
    fun register(eventName: String, owner: Any, handler: (JSONObject?) -> Unit) {
        registrations[eventName] = Registration(owner, handler)
        TriggerFlowLogger.info("page_event_register", "eventName=$eventName")
    }

    @Synchronized
    fun unregister(owner: Any) {
        // Collects the names before removal so that each one can be logged afterwards.
        val removedEvents = registrations
            .filterValues { it.owner === owner }
            .keys
            .toList()
        registrations.entries.removeAll { it.value.owner === owner }
        removedEvents.forEach { eventName ->
            TriggerFlowLogger.info("page_event_unregister", "eventName=$eventName")
        }
    }

    fun dispatch(eventName: String, data: JSONObject?): Boolean {
        // Only the lookup holds the lock, and the handler runs outside it, so a slow handler does
        // not block register or unregister on other threads. The method returns true only when a
        // handler was found.
        val handler = synchronized(this) {
            registrations[eventName]?.handler
        }
        handler?.invoke(data)
        TriggerFlowLogger.info("page_event_dispatch", "eventName=$eventName, handled=${handler != null}")
        return handler != null
    }
}
