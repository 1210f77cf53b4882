/*
 * Listener variant whose success callback also carries the raw MtopResponse; the plain onSuccess
 * gets an empty default, so implementers need only supply onSuccessCompat and onError.
 */
package com.taobao.ecoupon.network;

import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public interface IRemoteBusinessRequestListenerCompat extends IRemoteBusinessRequestListener {
    default void onSuccess(RemoteBusiness business, Object requestContext, int tag, Object object) {

    }

    void onSuccessCompat(RemoteBusiness business, Object requestContext, int tag, Object object, MtopResponse mtopResponse);
}
