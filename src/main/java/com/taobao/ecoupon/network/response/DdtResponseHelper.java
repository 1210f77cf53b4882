/*
 * Turns an MtopResponse into a Result whose model is the response data. When an
 * IMtopResponseParser is registered it does all the parsing; otherwise the data JSON is bound to
 * outDoClass with fastjson, or kept as a string when no class is set. A null response, a failed
 * API call or a binding error all give isSuccess false with an error code and message.
 */
package com.taobao.ecoupon.network.response;

import com.alibaba.fastjson.JSON;
import com.briretec.client.config.AHProviderContainer;
import com.taobao.diandian.util.AHLog;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

/**
 * 解析Mtop返回结果
 *
 */
public class DdtResponseHelper {

    /**
     * When this is null, the model is the raw data JSON string.
     */
    protected Class<?> outDoClass;

    public DdtResponseHelper(Class<?> outClass) {
        this.outDoClass = outClass;
    }

    public Result<Object> doParser(MtopResponse response) {
        IMtopResponseParser mtopResponseParser = AHProviderContainer.getInstance().get(IMtopResponseParser.class);
        if (mtopResponseParser != null) {
            // The provider's result is returned as it is, so the checks below do not apply to it.
            return mtopResponseParser.doParser(outDoClass, response);
        }

        Result<Object> result = new Result<Object>();
        result.setSuccess(false);
        if (response == null) {
            result.setErrCode("ERR_SERVER_EXCEPTION");
            result.setErrInfo("网络连接失败，请稍候再试");
            return result;
        }
        // The server code and message are copied before the success check, so successful results
        // carry them too.
        result.setErrCode(response.getRetCode());
        result.setErrInfo(response.getRetMsg());
        if (response.isApiSuccess()) {
            result.setSuccess(true);
            try {
                Object model = null;
                String dataStr = "";
                if (response.getDataJsonObject() != null) {
                    dataStr = response.getDataJsonObject().toString();
                }
                if (outDoClass != null) {
                    // 使用fastjson转化为outDoClass
                    model = JSON.parseObject(dataStr, outDoClass);
                } else {
                    model = dataStr;
                }
                result.setModel(model);
            } catch (Exception e) {
                AHLog.Loge("DdtResponseHelper", "doParser", e);
                e.printStackTrace();
                // A binding failure turns success back to false and replaces the server code with
                // a local one.
                result.setSuccess(false);
                result.setErrCode("ERR_SERVER_EXCEPTION");
                result.setErrInfo("系统错误，请稍候再试。");
            }
        }
        return result;
    }

    public Class<?> getOutClass() {
        return outDoClass;
    }

    public void setOutClass(Class<?> outClass) {
        this.outDoClass = outClass;
    }

}
