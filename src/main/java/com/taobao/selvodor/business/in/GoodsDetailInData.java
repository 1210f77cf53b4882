/*
 * Carries a code, an area and a history scan id as request fields.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * 稽查校验/保存 入参.
 */
public class GoodsDetailInData extends DianApiInData {
    public String code;
    public String area;
    public String historyScanId;
}
