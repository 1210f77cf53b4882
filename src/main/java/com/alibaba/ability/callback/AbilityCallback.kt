/*
 * Forwards ability results to the wrapped IOnCallbackListener, routing errors, final results and
 * in-progress updates each to a separate listener method.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecutingResult
import com.alibaba.ability.result.FinishResult

/**
 * Callback of ability
 */
class AbilityCallback(private val listener: IOnCallbackListener) {

    fun errorCallback(result: ErrorResult) {
        listener.onErrorCallback(result)
    }

    fun finishCallback(result: FinishResult) {
        // Final results arrive through the listener's general onCallback method.
        listener.onCallback(result)
    }

    fun ongoingCallback(result: ExecutingResult) {
        listener.ongoingCallback(result)
    }

}
