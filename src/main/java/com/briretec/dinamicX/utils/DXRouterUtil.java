/*
 * Forwards page-open requests to a pluggable IDXRouter. The initial router has empty method
 * bodies, so every URL is dropped until setRouterImpl installs a real router. Passing null to
 * setRouterImpl leaves the current router in place.
 */
package com.briretec.dinamicX.utils;

import com.briretec.dinamicX.api.IDXRouter;

import java.util.Map;

public class DXRouterUtil {

    static IDXRouter routerImpl = new IDXRouter() {
        @Override
        public void openUrl(String url, Map<String, String> params) {

        }

        @Override
        public void openUrl(String url, boolean needLogin, Map<String, String> params) {

        }
    };


    public static void setRouterImpl(IDXRouter routerImpl){
        if(routerImpl!=null){
            DXRouterUtil.routerImpl = routerImpl;
        }
    }

    public static void openUrl(String url,Map<String,String> params){
        routerImpl.openUrl(url,params);
    }

    public static void openUrl(String url,boolean needLogin,Map<String,String> params){
        routerImpl.openUrl(url,needLogin,params);
    }



}
