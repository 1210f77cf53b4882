package com.taobao.ecoupon.network;

import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Callbacks of a {@link RemoteBusiness} request: the parsed model on success, the raw response on
 * error.
 */
public interface IRemoteBusinessRequestListener {
    void onSuccess(RemoteBusiness business, Object requestContext, int tag, Object object);

    void onError(RemoteBusiness business, Object requestContext, int tag, MtopResponse response);
}
