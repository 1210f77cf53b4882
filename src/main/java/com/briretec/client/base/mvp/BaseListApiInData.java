package com.briretec.client.base.mvp;

import com.briretec.client.base.mvp.contract.BaseListContract;
import com.taobao.ecoupon.network.DianApiInData;

/**
 * 列表页面接口入参，携带分页参数 pageNum、pageSize
 */
public abstract class BaseListApiInData extends DianApiInData implements BaseListContract.IListApiInData {
}
