package com.alibaba.ability.env

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Context config of a ability.
 *
 * Defines context information that a ability needs to cover.
 *
 */
interface IAbilityEnv {

    /**
     * Business id.
     */
    var businessID: String

    /**
     * A weak reference of android context.
     */
    var contextRef: WeakReference<Context>?

    /**
     * Get a android context instance.
     */
    fun getContext() = contextRef?.get()

    /**
     * Namespace.
     */
    var namespace: String


    /**
     * Bind context instance info.
     */
    fun withContext(context: Context?): IAbilityEnv {
        // A null context keeps the earlier binding. The weak reference lets the Context be
        // collected, after which getContext() returns null.
        context?.let { this.contextRef = WeakReference(it) }
        return this
    }
}
