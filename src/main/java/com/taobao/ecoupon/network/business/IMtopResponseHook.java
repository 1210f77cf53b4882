package com.taobao.ecoupon.network.business;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Receives a response with its request tag and context; it is invoked through
 * MtopHookCenter.preResponse.
 */
public interface IMtopResponseHook {
    void preResponse(int tag, MtopResponse response, Object context);
}
