package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * 区域列表 入参: the region level asked for.
 */
public class RegionListInData extends DianApiInData {
    public int level;
}
