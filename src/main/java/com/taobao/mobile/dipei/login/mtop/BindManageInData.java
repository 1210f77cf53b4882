/*
 * Request wrapper for the bind-management-page API. It sets the API name and carries a
 * BindManageRequest as its payload.
 */
package com.taobao.mobile.dipei.login.mtop;

import com.taobao.ecoupon.network.DianApiInData;

public class BindManageInData extends DianApiInData {
    public BindManageRequest request;

    public BindManageInData(BindManageRequest request) {
        API_NAME = "mtop.alibaba.ucc.bind.managepage.get";
        this.request = request;
    }
}
