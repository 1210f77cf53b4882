package com.alibaba.ability.hub

/**
 * Holds the shared ability hub instance.
 */
object AbilityHubStorage {
    /**
     * Exposes a static accessor to Java. Reading before assignment throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var abilityHub: IAbilityHub
}
