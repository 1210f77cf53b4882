/*
 * Parses a list-shaped mtop response into a PageData. The array under listKey (default "list")
 * becomes items of outDoClass, and the value under totalKey (default "total") gives the overall
 * count. Unlike the base helper, the model is a PageData on every path, including null input and
 * parse failure, so callers can read totalnum and rawJson without checking the type.
 */
package com.uc.mtop.business.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uc.mtop.business.Constant;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

public class ListResponseHelper extends ResponseHelper {

    private String totalKey = "total";
    private String listKey = "list";

    public ListResponseHelper(Class<?> clazz) {
        super(clazz);
    }

    @Override
    public mtopsdk.mtop.util.Result<Object> doParser(MtopResponse response) {

        Result<Object> result = new Result<Object>();
        PageData listdata = new PageData();
        result.setSuccess(false);

        if (response == null) {
            result.setModel(listdata);
            result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
            result.setErrInfo(Constant.NET_NOT_USED);
            return result;
        }
        result.setErrCode(response.getRetCode());
        result.setErrInfo(response.getRetMsg());
        if (response.isApiSuccess()) {
            result.setSuccess(true);
            // stays true when the response can't be parsed before the keys are checked
            boolean isList = true;
            try {

                String mtopRet = response.getDataJsonObject() == null ? "" : response.getDataJsonObject().toString();
                listdata.time = System.currentTimeMillis();
                JSONObject rawJson = JSON.parseObject(mtopRet);
                listdata.rawJson = rawJson;

                // isList becomes false when either key is absent. A missing list key then throws
                // at getJSONArray(...).toJSONString(), and the catch treats that as an empty page
                // rather than an error.
                isList = rawJson.containsKey(listKey) && rawJson.containsKey(totalKey);

                String dataStr = rawJson.getJSONArray(listKey).toJSONString();
                List<?> datalist = JSON.parseArray(dataStr, outDoClass);
                listdata.jsonData = dataStr;
                listdata.data = datalist;

                Integer totalNum = rawJson.getInteger(totalKey);
                int toatlNumCnt = 0;
                toatlNumCnt = (listdata.data == null ? 0 : listdata.data.size());
                // With total 50 and 10 items, totalnum is 50. With total 5 and 10 items, or with
                // no total, it is the item count 10, so totalnum never falls below the page size.
                if (totalNum == null || totalNum < toatlNumCnt)
                    listdata.totalnum = toatlNumCnt;
                else
                    listdata.totalnum = totalNum;


            } catch (Exception e) {
                // A failure on a response that had both keys, or that could not be parsed at all,
                // reports a server exception. A response lacking the keys stays successful with
                // totalnum 0.
                if (isList) {
                    result.setSuccess(false);
                    result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
                    result.setErrInfo("系统错误，请稍候再试。");
                } else {
                    listdata.totalnum = 0;
                }
            }
        }
        result.setModel(listdata);
        return result;
    }


    /**
     * The key names must be set before doParser runs for them to apply.
     */
    public void setTotalNumKey(String totalKey) {
        this.totalKey = totalKey;
    }

    public void setDataListKey(String listKey) {
        this.listKey = listKey;
    }

}
