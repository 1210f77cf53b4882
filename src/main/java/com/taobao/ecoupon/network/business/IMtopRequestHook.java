package com.taobao.ecoupon.network.business;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

/**
 * Sees a request before it is sent; returning true means the hook handled it and nothing is sent.
 */
public interface IMtopRequestHook {
    boolean hookRequest(RemoteBusiness remoteBusiness, DianApiInData inData, DdtResponseHelper responseHelper, int tag);
}
