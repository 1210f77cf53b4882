package com.briretec.llm.assistant.main.qa

/** The page's track params (values may be null) into a hit's params: the null ones are left out. */
internal fun MutableMap<String, String>.putAll(from: Map<String, String?>) {
    from.forEach { (key, value) -> if (value != null) put(key, value) }
}
