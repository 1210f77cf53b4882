/*
 * Rebuilds an MtopResponse from the text of its toString output, and unwraps JSON payloads with
 * fastjson. parseResponse cuts each field out as the text between its own label and the label
 * printed after it, so the labels must appear in that order. parseObject returns either a JSON
 * string's "data" member or the whole object, as a string or bound to a class.
 */
package com.taobao.diandian.util;

import com.alibaba.fastjson.JSON;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtil {
    public static MtopResponse parseResponse(String toString) {
        MtopResponse response = new MtopResponse();
        // For example, "MtopResponse[ api=a.b,v=1.0,retCode=..." yields api "a.b" and v "1.0".
        response.setApi(StringUtils.substring(toString, "MtopResponse[ api=", ",v="));
        response.setV(StringUtils.substring(toString, ",v=", ",retCode="));
        response.setRetCode(StringUtils.substring(toString, ",retCode=", ",retMsg="));
        response.setRetMsg(StringUtils.substring(toString, ",retMsg=", ",mappingCode="));
        response.mappingCode = StringUtils.substring(toString, ",mappingCode=", ",mappingCodeSuffix=");
        response.mappingCodeSuffix = StringUtils.substring(toString, ",mappingCodeSuffix=", ",ret=");
        try {
            // If this text is not valid JSON, the stack trace is printed and the data object stays
            // unset, but the later fields are still filled.
            JSONObject data = new JSONObject(StringUtils.substring(toString, ",data=", ",responseCode="));
            response.setDataJsonObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setResponseCode(StringUtils.parserInt(StringUtils.substring(toString, ",responseCode=", ",headerFields=")));
        // Bytedata has no end label, so all remaining text is taken and stored as bytes in the
        // platform default charset.
        String bytedata = StringUtils.substring(toString, ",bytedata=");
        response.setBytedata(bytedata.getBytes());

        return response; }

    public static Object parseObject(String data, Class classes) {
        Object result = null;

        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(data);
            // Any parse failure, including non-JSON input, is printed and leaves the result null.
            if(jsonObject.containsKey("data")){
                if(classes == null){
                    result = jsonObject.getJSONObject("data").toString();
                }else {
                    result = com.alibaba.fastjson.JSON.parseObject(jsonObject.get("data").toString(),classes);
                }
            }else {
                if(classes == null){
                    result = com.alibaba.fastjson.JSON.parseObject(data).toString();
                }else {
                    result = com.alibaba.fastjson.JSON.parseObject(data, classes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
