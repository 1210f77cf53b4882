/*
 * Default parser that turns an MtopResponse into a Result. The error code and message are copied
 * from the response. When the API call succeeded, the data object becomes the model, either as raw
 * JSON text or, when outDoClass is set, as a fastjson-parsed instance. Subclasses override
 * doParser for other payload shapes and reuse outDoClass.
 */
package com.uc.mtop.business.response;

import com.alibaba.fastjson.JSON;
import com.uc.mtop.business.Constant;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

public class ResponseHelper {

    protected Class<?> outDoClass;

    public ResponseHelper(Class<?> clazz) {
        this.outDoClass = clazz;
    }

    public Result<Object> doParser(MtopResponse response) {
        Result<Object> result = new Result<Object>();
        result.setSuccess(false);
        if (response == null) {
            result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
            result.setErrInfo(Constant.NET_NOT_USED);
            return result;
        }
        // These are copied even on success, so a successful result still carries the server's code
        // and message.
        result.setErrCode(response.getRetCode());
        result.setErrInfo(response.getRetMsg());
        if (response.isApiSuccess()) {
            result.setSuccess(true);
            try {
                String dataText = "";
                Object data = dataText;
                if (response.getDataJsonObject() != null) {
                    dataText = response.getDataJsonObject().toString();
                    data = dataText;
                }
                // With no class set, the model stays a String, which is empty when the response
                // had no data object.
                if (outDoClass != null)
                    data = JSON.parseObject(dataText, outDoClass);

                result.setModel(data);
            } catch (Exception e) {
                // A parse failure overrides the success flag and the copied code and message.
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
                result.setErrInfo(Constant.SERVER_EXCEPTION);
            }
        }
        return result;
    }

    public Class<?> getOutClass() {
        return outDoClass;
    }

    public void setOutClass(Class<?> clazz) {
        this.outDoClass = clazz;
    }
}
