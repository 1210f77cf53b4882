/*
 * Parses responses whose payload sits at result[0].data. That object's JSON text becomes the
 * model, or fastjson parses it into outDoClass when a class is set. Error handling follows the
 * base ResponseHelper: a null response reports the network-failure message, and any exception
 * during extraction marks the result failed with the server error code.
 */
package com.uc.mtop.business.response;

import com.alibaba.fastjson.JSON;
import com.uc.mtop.business.Constant;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.Result;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendResponseHelper extends ResponseHelper {


    public RecommendResponseHelper(Class<?> clazz) {
        super(clazz);
    }

    @Override
    public mtopsdk.mtop.util.Result<Object> doParser(MtopResponse response) {

        Result<Object> result = new Result<Object>();
        result.setSuccess(false);
        if (response == null) {
            result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
            result.setErrInfo(Constant.NET_NOT_USED);
            return result;
        }
        result.setErrCode(response.getRetCode());
        result.setErrInfo(response.getRetMsg());
        if (response.isApiSuccess()) {
            result.setSuccess(true);
            try {
                // If the result array is empty, dataText stays the empty string, and that string
                // becomes the model or is handed to fastjson.
                String dataText = "";
                Object data = dataText;
                JSONObject dataJson = response.getDataJsonObject();
                if (dataJson != null) {
                    // These org.json getters throw when the key is missing rather than returning
                    // null, so an absent "result" or "data" ends in the catch.
                    JSONArray dataArray = dataJson.getJSONArray("result");
                    if (dataArray != null && dataArray.length() > 0) {
                        JSONObject activies = dataArray.getJSONObject(0);
                        if (activies != null) {
                            JSONObject itemData = activies.getJSONObject("data");
                            if (itemData != null) {
                                dataText = itemData.toString();
                                data = dataText;
                            }
                        }
                    }
                }
                if (outDoClass != null)
                    data = JSON.parseObject(dataText, outDoClass);

                result.setModel(data);
            } catch (Exception e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrCode(Constant.SERVER_EXCEPTION_CODE);
                result.setErrInfo("系统错误，请稍候再试。");
            }
        }
        return result;
    }

}
