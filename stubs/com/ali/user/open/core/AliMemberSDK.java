// Stand-in for the UCC member SDK entry (outside sign-in service): keeps its settings; its RPC service passes
// each request to the gateway's server stand-in, its UCC service has no account binding to offer.
package com.ali.user.open.core;

import android.content.Context;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.config.Environment;
import com.ali.user.open.core.model.RpcResponse;
import com.ali.user.open.core.service.RpcService;
import com.ali.user.open.ucc.UccService;
import com.alibaba.fastjson.JSON;
import com.briretec.server.AppServer;

import org.json.JSONObject;

public class AliMemberSDK {
    private static Environment environment;
    private static String masterSite;
    private static int intSite;

    private static final RpcService RPC = (request, outClass, callback) -> {
        RpcResponse<Object> response = new RpcResponse<>();
        try {
            JSONObject answer = new JSONObject(AppServer.call(request.target, request.version, JSON.toJSONString(request.params)));
            String[] ret = answer.getJSONArray("ret").getString(0).split("::", 2);
            response.actionType = ret[0];
            response.message = ret.length > 1 ? ret[1] : "";
            if ("SUCCESS".equals(ret[0])) {
                response.returnValue = JSON.parseObject(answer.getJSONObject("data").toString(), outClass);
                callback.onSuccess(response);
            } else {
                response.code = -1;
                callback.onError(ret[0], response);
            }
        } catch (Exception e) {
            response.code = -2;
            response.message = String.valueOf(e.getMessage());
            callback.onSystemError("SYSTEM_ERROR", response);
        }
    };

    private static final UccService UCC = new UccService() {
        @Override
        public void bindManage(String site, String url, java.util.Map<String, Object> params, com.ali.user.open.ucc.UccCallback callback) {
            callback.onFail(site, 10003, "account binding is not available");
        }

        @Override
        public void logout(Context context, String site) {
        }
    };

    public static void setEnvironment(Environment value) {
        environment = value;
    }

    public static void init(Context context, InitResultCallback callback) {
        if (context == null) {
            callback.onFailure(-1, "context is null");
        } else {
            callback.onSuccess();
        }
    }

    public static void setMasterSite(String site) {
        masterSite = site;
    }

    public static void setIntSite(int site) {
        intSite = site;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == RpcService.class) {
            return (T) RPC;
        }
        if (type == UccService.class) {
            return (T) UCC;
        }
        return null;
    }
}
