// Stand-in for WindVane's "WVServer" plugin (outside web container SDK): sends an mtop request a page asks for
// ({"api","v","param"}) through the app's gateway and answers with the server's data.
package android.taobao.windvane.extra.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class WVServer extends WVApiPlugin {
    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        if (!"send".equals(action)) {
            return false;
        }
        JSONObject json = JSON.parseObject(params);
        MtopRequest request = new MtopRequest();
        request.setApiName(json.getString("api"));
        request.setVersion(json.getString("v") == null ? "1.0" : json.getString("v"));
        JSONObject data = json.getJSONObject("param");
        request.setData(data == null ? "{}" : data.toJSONString());
        MtopBusiness.build(Mtop.instance((String) null, null), request, null).registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int requestType, MtopResponse response, BaseOutDo out, Object context) {
                callback.success(response.getDataJsonObject() == null ? "{}" : response.getDataJsonObject().toString());
            }

            @Override
            public void onError(int requestType, MtopResponse response, Object context) {
                callback.error(response == null ? "" : response.getRetMsg());
            }

            @Override
            public void onSystemError(int requestType, MtopResponse response, Object context) {
                onError(requestType, response, context);
            }
        }).startRequest();
        return true;
    }
}
