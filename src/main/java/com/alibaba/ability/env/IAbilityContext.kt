package com.alibaba.ability.env

import android.view.View
import java.lang.ref.WeakReference

/**
 * Runtime environment config of a ability.
 *
 * Defines and provides context data of a ability.
 *
 */
interface IAbilityContext {

    /**
     * A weak reference of a related view.
     */
    var invokeViewRef: WeakReference<View>?

    /**
     * Get a related view.
     */
    fun getInvokeView() = invokeViewRef?.get()

    /**
     * Custom context object supplied by the caller.
     */
    var userContext: Any?

    /**
     * Execution environment of the ability.
     */
    var env: IAbilityEnv?

    var userDataMap: MutableMap<String, Any>?

    /**
     * Bind view instance info.
     */
    fun withInvokeView(view: View?): IAbilityContext {
        // A null view leaves any previously bound view in place instead of clearing it.
        view?.let { this.invokeViewRef = WeakReference(it) }
        return this
    }

    /**
     * Bind custom instance info.
     */
    fun withUserData(key: String, data: Any): IAbilityContext {
        // The map is created only on first write, so it stays null until data is added.
        if (userDataMap == null) userDataMap = mutableMapOf()
        userDataMap!!.put(key, data)
        return this
    }

    /**
     * Returns null when no map exists or the key is absent.
     */
    fun <T> getUserData(key: String): T? = userDataMap?.get(key) as? T


    /**
     * User's runtime environment information
     */
    fun getAbilityEnv(): IAbilityEnv = env!!
}
