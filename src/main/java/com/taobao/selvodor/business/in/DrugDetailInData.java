package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * 追溯码查询 入参: the scanned code and where it was scanned.
 */
public class DrugDetailInData extends DianApiInData {
    public String code;
    public String longitude;
    public String latitude;
}
