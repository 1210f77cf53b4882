/*
 * Converts an MtopResponse into a Result. A null response gives a failure with a fixed error;
 * otherwise the result takes the response's code and message. On API success, the model is parsed
 * from the data JSON: Kotlin classes go through Gson, other classes through fastjson, and a null
 * class leaves the raw JSON string as the model.
 */
package com.briretec.inspect.mtop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.selvodor.business.GsonHelper;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.response.IMtopResponseParser;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

public class MtopResponseParser implements IMtopResponseParser {

    /**
     * Returns ret[0] split on "::" only when that yields at least two parts. For example,
     * "FAIL_BIZ::msg" gives ["FAIL_BIZ", "msg"], while "SUCCESS" or a blank first entry gives
     * null.
     */
    private String[] getRet(MtopResponse mtopResponse){
        String[] ret = mtopResponse.getRet();
        if (ret!=null && ret.length>0 && StringUtils.isNotBlank(ret[0])){
            String[] split = ret[0].split("::");
            if (split.length>1){
                return split;
            }
        }
        return null;
    }
    @Override
    public Result<Object> doParser(Class<?> clz, MtopResponse mtopResponse) {
        Result<Object> result = new Result<>();
        result.setSuccess(false);
        if (mtopResponse == null) {
            result.setErrCode("ERR_SERVER_EXCEPTION");
            result.setErrInfo("网络连接失败，请稍候再试");
            return result;
        }

        String[] ret = getRet(mtopResponse);
        if (ret!=null){
            // Overwrites the response's own retCode with the part before "::", so the error code
            // copied onto the result below is that prefix.
            mtopResponse.setRetCode(ret[0]);
        }

        // Code and message are copied even on success, so callers can read them either way.
        result.setErrCode(mtopResponse.getRetCode());
        result.setErrInfo(mtopResponse.getRetMsg());
        if (mtopResponse.isApiSuccess()) {
            result.setSuccess(true);
            try {
                // A missing data object leaves this as the empty string, which becomes the model
                // directly when clz is null.
                String jsonData = "";
                if (mtopResponse.getDataJsonObject() != null) {
                    jsonData = mtopResponse.getDataJsonObject().toString();
                }
                if (clz != null) {
                    if (TypeUtils.isKotlin(clz)) {
                        result.setModel(GsonHelper.getInstance().fromJson(jsonData, clz));
                    } else {
                        result.setModel(JSON.parseObject(jsonData, clz));
                    }
                } else {
                    result.setModel(jsonData);
                }
            } catch (Exception e) {
                AHLog.Loge("DdtResponseHelper", "doParser", e);
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrCode("ERR_SERVER_EXCEPTION");
                result.setErrInfo("系统错误，请稍候再试。");
            }
        }
        return result;
    }
}
