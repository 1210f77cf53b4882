/*
 * Receives each finished request from RemoteBusiness: onSuccess with the parsed model, otherwise
 * onError with the raw response.
 */
package com.uc.mtop.business;

import mtopsdk.mtop.domain.MtopResponse;

public interface IMtopRequestListener  {

    void onError(RemoteBusiness businessObj, Object paramObject, int requestType, MtopResponse response);

    void onSuccess(RemoteBusiness businessObj, Object paramObject, int requestType, Object model);
}
