package com.briretec.llm.assistant.preload

/**
 * A page (view model, fragment, dialog) that takes data loaded before it opened. PreLoadCenter
 * hands it the data saved under its tag, keyed by the data's class name.
 */
interface IPreLoad {
    fun <T> notify(data: Map<String, T>)

    /** When true, saved data is dropped once it has been handed to the page. */
    fun oneShot(): Boolean = true

    fun tag(): String = javaClass.name
}
