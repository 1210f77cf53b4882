/*
 * Serializable page of list results filled by ListResponseHelper: parsed items, their JSON text,
 * the count, the raw object and the parse time. totalnum stays -1 when the response was null or
 * the API failed.
 */
package com.uc.mtop.business.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class PageData implements Serializable {

    private static final long serialVersionUID = -34070935591992221L;

    /** 总数据条数 */
    public int totalnum = -1;

    /** 错误码 */
    public String errorCode = "";

    /** 错误描述 */
    public String errStr = "";

    /** 当前页的数据 */
    public List<?> data = null;

    /** 当前页的Json数据 */
    public String jsonData = "";

    /**
     * 接口返回结果数据
     */
    public JSONObject rawJson;

    public long time;
}
