/*
 * Turns a route URL into a fragment for the DX container. Every query parameter becomes a string
 * entry in a fastjson object. When the URL path is exactly tabDinamicContainer, a new
 * AHComonDXCFragment is returned with that object under the "data" argument. Empty URLs and other
 * paths yield null.
 */
package com.briretec.dinamicX.wrapper.impl;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.AbsDXFragmentProvider;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMonitor;
import com.briretec.dinamicX.wrapper.container.AHComonDXCFragment;

public class DefaultFragmentRouterImpl extends AbsDXFragmentProvider {
    @Override
    public Fragment getFragment(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri routeUrl = Uri.parse(url);
            JSONObject jsonObject = new JSONObject();
            // For a repeated key, getQueryParameter returns only the first value, so ?a=1&a=2
            // stores a as "1". Every value is stored as a string.
            for (String key : routeUrl.getQueryParameterNames()) {
                jsonObject.put(key, routeUrl.getQueryParameter(key));
            }
            String path = routeUrl.getPath();
            if ("tabDinamicContainer".equals(path)) {
                AHComonDXCFragment fragment = new AHComonDXCFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", jsonObject);
                fragment.setArguments(bundle);
                return fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse failures are logged and then end in null, the same as an unknown path.
            AHMonitor.log(new AHMLog("AHDXWrapper", "DefaultFragmentRouterImpl", "getFragment")
                    .setInfo("getFragment crash Exception: " + e.toString()));
        }
        return null;
    }
}
