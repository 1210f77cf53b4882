/*
 * Routes raw notice strings to the consumer registered for their biz type. dispatch parses each
 * string into the consumer's body class with Gson. It then drops bodies whose expireAt has passed
 * and passes the rest, unparseable nulls included, to onMessage. Nothing is delivered when the
 * type is unknown or no body survives.
 */
package com.briretec.llm.assistant.main.notice

import com.google.gson.Gson

object NoticeManager {
    private val gson = Gson()
    private val consumers: MutableMap<String, NoticeConsumer<*>> = LinkedHashMap()

    fun registerConsumer(consumer: NoticeConsumer<*>) {
        // A later consumer with the same type replaces the earlier one.
        consumers[consumer.type] = consumer
    }

    fun dispatch(bizType: String?, bodies: List<String?>) {
        if (bizType.isNullOrEmpty() || bodies.isEmpty()) return
        @Suppress("UNCHECKED_CAST")
        val consumer = consumers[bizType] as? NoticeConsumer<NoticeBody> ?: return
        val nowMs = System.currentTimeMillis()
        val parsedBodies = bodies.map { consumer.parseBody(it ?: "") }
        // Unparseable (null) bodies are passed on; only expired ones are dropped
        val validBodies = parsedBodies.filter { body ->
            val expireAt = body?.expireAt
            // expireAt is compared in epoch milliseconds, so a body expiring exactly now is kept.
            expireAt == null || nowMs <= expireAt
        }
        if (validBodies.isEmpty()) return
        consumer.onMessage(bizType, validBodies)
    }

    abstract class NoticeConsumer<T : NoticeBody>(
        private val bodyClass: Class<T>
    ) {
        abstract val type: String

        abstract fun onMessage(bizType: String, bodies: List<T?>)

        fun parseBody(bodyStr: String): T? {
            return try {
                gson.fromJson(bodyStr, bodyClass)
            } catch (err: Exception) {
                // Malformed JSON yields null instead of throwing, so one bad string doesn't abort
                // the batch.
                null
            }
        }
    }
}
