/*
 * Supplies the domain for an integer environment, plus a custom domain and headers for each
 * request from DianApiInData.
 */
package com.briretec.client.config.provider;

import com.taobao.ecoupon.network.DianApiInData;

import java.util.Map;

public interface IMtopProvider {

    String getEnvDomain(int env);

    String getCustomDomain(DianApiInData inData);
    Map<String, String> getCustomHeaders(DianApiInData inData);

}
