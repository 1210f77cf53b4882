package com.alibaba.ability.env

import android.content.Context
import java.lang.ref.WeakReference

/**
 * default implementation class of IAbilityEnv.
 *
 * See [IAbilityEnv].
 *
 */
class AbilityEnv(override var businessID: String, override var namespace: String = "") : IAbilityEnv {

    /**
     * Starts null, so getContext() returns null until withContext binds a non-null context.
     */
    override var contextRef: WeakReference<Context>? = null
}
