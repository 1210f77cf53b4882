/*
 * Static wrappers around the ACCS client and the agoo register that bind an app, bind or unbind a
 * user alias, and check or watch the connection state. Clients are fetched through
 * ACCSClient.getAccsClient, and AccsRegister.register is what calls ACCSClient.init with the
 * "default" tag. Four of the helpers catch every exception and only print its stack trace, so
 * their callers get no failure signal. bindApp instead lets the exception propagate.
 */
package com.briretec.client.accs;

import com.briretec.client.accs.callback.IAccsStateCallback;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.base.AccsConnectStateListener;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.TaobaoRegister;
import com.taobao.diandian.util.AHLog;

/**
 * Desc:accs 工具类
 */
public class AccsHelper {
    private static final String TAG = "AccsHelper";

    /**
     * Throws whatever the client lookup or the bind throws, unlike the helpers that catch.
     */
    public static void bindApp(String ttid, AHAccsReceiver iAppReceiver) throws Exception{
        ACCSClient accsClient = ACCSClient.getAccsClient();
        accsClient.bindApp(ttid, iAppReceiver);
    }

    /**
     * Sets the push alias to userid and, inside the same try, binds the user on the ACCS client.
     * The alias result arrives later through the callback and is only logged, so bindUser runs
     * without waiting for it.
     */
    public static void bindUser(final String userid){
        try {
            TaobaoRegister.setAlias(GlobalClientInfo.getContext(), userid, new ICallback() {

                @Override
                public void onSuccess() {
                    AHLog.Logi(TAG, "bindUser: userid = " + userid);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    AHLog.Loge(TAG, "bindUser fail, errDesc:" + errorMsg + " errorCode:" + errorCode);

                }
            });

            ACCSClient accsClient = ACCSClient.getAccsClient();
            accsClient.bindUser(userid);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 返回true 说明accs长连接已经连接成功.
     * @return
     */
    public static boolean isAccsConnected(){
        try {
            // Looks up the client by the "default" tag, the same tag AccsRegister uses for init.
            // Any exception during the lookup is reported as not connected.
            return ACCSClient.getAccsClient("default").isAccsConnected();
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isRegisterSuccess(){
        return TaobaoRegister.isRegisterSuccess();
    }

    /**
     * callback may be null, in which case the connection events are only logged.
     */
    public static void registerConnectStateListener(final IAccsStateCallback callback){
        try {
            ACCSClient.getAccsClient("default").registerConnectStateListener(new AccsConnectStateListener() {
                @Override
                public void onConnected(TaoBaseService.ConnectInfo connectInfo) {
                    AHLog.Logi(TAG, "onConnected,connectInfo = " + connectInfo.toString());
                    if(callback != null){
                        callback.onConnected(connectInfo);
                    }
                }

                @Override
                public void onDisconnected(TaoBaseService.ConnectInfo connectInfo) {
                    AHLog.Logi(TAG, "onDisconnected,connectInfo = " + connectInfo.toString());
                    if(callback != null){
                        callback.onDisconnected(connectInfo);
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 解绑定
     */
    public static void unBindUser(){
       try {
           AHLog.Logi(TAG, "unBindUser");
           //删除设备别名设置
           TaobaoRegister.removeAlias(GlobalClientInfo.getContext(), new ICallback() {
               @Override
               public void onSuccess() {
                   AHLog.Logi(TAG, "bindUser: unBindUser ");
               }

               @Override
               public void onFailure(String errorCode, String errorMsg) {
                   AHLog.Loge(TAG, "bindUser fail, errorMsg:" + errorMsg + " errorCode:" + errorCode);
               }
           });
           // Unbinds on the client right after alias removal is requested, without waiting for the
           // alias callback.
           ACCSClient accsClient = ACCSClient.getAccsClient();
           accsClient.unbindUser();
       } catch (Exception e){
           e.printStackTrace();
       }
    }

}
