/*
 * Sets up ACCS and the agoo push channel from an AHAccsConfig, then binds an AHAccsReceiver so
 * that bind results reach AHAccsListenerMgr. The steps run in this order: app key, environment,
 * client init under the "default" tag, push registration, then bindApp. An empty config returns
 * early after logging. Any exception is logged and swallowed, so callback hears nothing in either
 * case.
 */
package com.briretec.client.accs;

import android.content.Context;

import com.briretec.client.accs.callback.IAccsRegisterCallback;
import com.briretec.client.accs.model.AHAccsConfig;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.diandian.util.AHLog;

public class AccsRegister {

    public static void register(final Context context, AHAccsConfig ahAccsConfig, final IAccsRegisterCallback callback){
        try {
            // isEmpty is true when the app key or ttid is null or empty; the app secret is not
            // checked. A null ahAccsConfig throws NullPointerException, which the catch below
            // logs.
            if(ahAccsConfig.isEmpty()){
                AHLog.Loge("AccsRegister", "AHAccsConfig can not be null");
                return;
            }
            //注册应用id
            ACCSManager.setAppkey(context, ahAccsConfig.getAppkey(), 0);

            //环境设置
            TaobaoRegister.setEnv(context, ahAccsConfig.getEnv());

            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey(ahAccsConfig.getAppkey()).setConfigEnv(ahAccsConfig.getEnv()).setTag("default");

            //初始化accs
            ACCSClient.init(context, builder.build());
            // The ttid serves as the auth id for push registration and as the bindApp argument
            // below.
            String auth_ID = ahAccsConfig.getTtid();

            //注册推送通道
            TaobaoRegister.register(context, "default", ahAccsConfig.getAppkey(), ahAccsConfig.getAppSecret(),
                    auth_ID, new IRegister() {
                        @Override
                        public void onSuccess(String deviceToken) {
                            AHLog.Logi("AccsRegister", "onSuccess,deviceToken =" + deviceToken);
                            if(callback!=null){
                                callback.onSuccess(deviceToken);
                            }
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMsg) {
                            AHLog.Loge("AccsRegister", "onFailure,errorCode =" + errorCode + "errorMsg=" + errorMsg);
                            if(callback!=null){
                                callback.onFailure(errorCode, errorMsg);
                            }
                        }
                    });

            // Runs right after registration is requested, without waiting for its callback; each
            // call to register creates a new receiver.
            ACCSClient.getAccsClient().bindApp(ahAccsConfig.getTtid(), new AHAccsReceiver());
        } catch (Exception e){
            AHLog.Loge("AccsRegister", e.getMessage());
            e.printStackTrace();
        }


    }
}
