/*
 * Builds abilities of the given class, passing 4 to the base builder.
 */
package com.taobao.android.abilitykit.mega

import com.alibaba.ability.IAbility
import com.alibaba.ability.builder.AbilityBuilder

class MegaInvokeBuiler<T : IAbility> : AbilityBuilder<T> {

    constructor(abilityClass: Class<T>): super(abilityClass, 4)
}
