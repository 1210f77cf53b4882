/*
 * Runs a risk check for the logged-in user and acts on its result. startService resets the
 * counters, creates the CheckRisksBusiness once with this object as its listener, and watches
 * network changes. If the network is up, it asks for a check one second later. onError retries
 * failed checks, while onSuccess stops the service, opens a face verification page or logs the
 * user out; logoutApp and stopService tear the state down. All state lives in the one instance
 * held by CheckRisksServiceHolder, and checks run later as tasks posted to ThreadManager.
 */
package com.taobao.alijk.manager;

import android.app.Application;
import android.text.TextUtils;

import com.briretec.client.uitils.ThreadManager;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.CheckRisksBusiness;
import com.taobao.selvodor.business.out.CheckRisksOutData;
import com.uc.alijkwebview.taobao.uihelper.Util;
import com.taobao.selvodor.storage.DoctorStorage;
import com.taobao.alijk.storage.UnsignedCountStorage;
import com.taobao.alijk.util.network.NetStateChangeReceiver;
import com.taobao.alijk.util.network.NetworkType;
import com.taobao.selvodor.utils.MessageUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.NetWork;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.login4android.Login;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class CheckRisksService implements IRemoteBusinessRequestListener{
    /**
     * INSTANCE is created when getInstance first touches this holder class, so every caller shares
     * one service per class loader.
     */
    static class CheckRisksServiceHolder {
        private static CheckRisksService INSTANCE = new CheckRisksService();

        private CheckRisksServiceHolder() {}
    }
    private final String TAG = "CheckRisksService";
    private CheckRisksBusiness checkRisksBusiness;
    private Application mContext;

    private NetStateChangeReceiver.NetStateChangeObserver observer;
    private FaceActivityLifecycleCallbacks faceActivityLifecycleCallbacks;
    /**
     * Retries spent on the current run. It is reset by startService and by a network disconnect.
     */
    private int errorCount;
    /**
     * Set on the first success reply with errorCode 50. Nothing in this class sets it back to
     * false, so after that a reconnect no longer starts a new check.
     */
    private boolean isCheckRisk = false;
    /**
     * Keeps the face verification page from being opened twice within one startService run.
     */
    private boolean startFaceVerify = false;


    private CheckRisksService() {

    }

    public static CheckRisksService getInstance() {
        return CheckRisksService.CheckRisksServiceHolder.INSTANCE;
    }

    /**
     * 重试3次
     */
    public void startService() {
        errorCount = 0;
        startFaceVerify = false;
        mContext = GlobalConfig.getApplication();
        if (mContext == null) {
            AHLog.Logi(TAG,"CheckRisksService|top activity is null, return.");
            return;
        }

        // The business object and the observer are created only when absent. stopService nulls
        // both, so a start after a stop builds fresh ones.
        if (checkRisksBusiness == null) {
            checkRisksBusiness = new CheckRisksBusiness();
            checkRisksBusiness.setRemoteBusinessRequestListener(this);
        }

        if (observer == null) {
            observer = new  NetStateChangeReceiver.NetStateChangeObserver() {
                @Override
                public void onNetDisconnected() {
                    errorCount = 0;
                }

                @Override
                public void onNetConnected(NetworkType networkType) {
                    if (!isCheckRisk) {
                        requestRisks(1000);
                    }
                }
            };
        }
        // 注册网络监听receiver
        NetStateChangeReceiver.registerReceiver(GlobalConfig.getApplication());
        NetStateChangeReceiver.registerObserver(observer);

        // If the network is down now, the check waits for onNetConnected instead.
        if (NetWork.isNetworkAvailable(mContext)) {
            requestRisks(1000);
        }
        // The lifecycle callbacks are created and registered once. stopService does not unregister
        // them, so later starts reuse the same object.
        if (faceActivityLifecycleCallbacks == null) {
            faceActivityLifecycleCallbacks = new FaceActivityLifecycleCallbacks();
            mContext.registerActivityLifecycleCallbacks(faceActivityLifecycleCallbacks);
        }

    }

    public void stopService() {
        if (checkRisksBusiness != null) {
            checkRisksBusiness.destroy();
            checkRisksBusiness = null;
        }
        if (observer != null) {
            NetStateChangeReceiver.unRegisterObserver(observer);
            observer = null;
        }
        if(faceActivityLifecycleCallbacks != null){
            faceActivityLifecycleCallbacks.setNormalExit(false);
        }
    }

    /**
     * Reads checkRisksBusiness when the task runs, not when it is posted, so a stopService in
     * between turns the task into a no-op.
     */
    private void requestRisks(int delay) {
        ThreadManager.postDelayed(1, new Runnable() {
            @Override
            public void run() {
                CheckRisksBusiness business = checkRisksBusiness;
                if (business != null) {
                    business.checkRisks();
                }
            }
        }, delay);
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestTag, int errorCode, final MtopResponse response) {
        // Only errorCode 50 is handled. Errors that find errorCount at 0, 1 or 2 each add one and
        // retry after a second, so at most three retries follow the first request. The next error
        // finds 3 and stops the service if the network is up; otherwise nothing is posted, and a
        // later reconnect can start a new request.
        if(errorCode == 50) {
            if (errorCount >= 3) {
                TaoLog.Logi(TAG,"onError(),errorCount>=03");
                if (NetWork.isNetworkAvailable(mContext)) {
                    stopService();
                }
            } else {
                errorCount++;
                requestRisks(1000);
            }
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestTag, int errorCode, Object businessData) {
        if(errorCode == 50){
            isCheckRisk = true;
            CheckRisksOutData outData = (CheckRisksOutData) businessData;
            // riskLevel is compared ignoring case. A null reply or any other level stops the
            // service.
            if(outData != null && "FACE_RECOGNITION".equalsIgnoreCase(outData.riskLevel)){
                //需要刷脸
                if(outData.withResidentNumber){
                    if(!startFaceVerify) {
                        //注册监听
                        FlutterBoost.instance().channel().addEventListener("selvodorFaceVerifyNotification", new FlutterBoostPlugin.EventListener() {
                            @Override
                            public void onEvent(String key, Map map) {
                                // An empty or missing ticketId from the Flutter page logs the user
                                // out. In every case the normal-exit flag is set and the listener
                                // removes itself, so it reacts to one event only.
                                String ticketId = (String) map.get("ticketId");
                                if(TextUtils.isEmpty(ticketId)){
                                    //退出登录
                                    TaoLog.Logi(TAG,"code=1000_11，logoutApp()");
                                    logoutApp();
                                }
                                faceActivityLifecycleCallbacks.setNormalExit(true);
                                FlutterBoost.instance().channel().removeEventListener(this);
                            }
                        });
                        Util.openSelvodor(mContext, "akdoctor://page.akdoctor/flutter/realmanVerify?rpCheckScene=loginVerify&localScene=checkRisks",false);
                        startFaceVerify = true;
                    }
                }else{
                    // Without a resident number, the user is told to contact support and is logged
                    // out at once.
                    TaoLog.Logi(TAG,"code=1000_13，logoutApp()");
                    MessageUtils.showToast(mContext,"您尚未完成实名认证，请联系客服！");
                    logoutApp();
                }
            }else{
                stopService();
            }
        }
    }

    /**
     * Clears the local counts and doctor info at once and blanks a stored doctor id. After 300 ms,
     * a task posted to ThreadManager logs out and stops the service.
     */
    private void logoutApp(){
        UnsignedCountStorage.getInstance().clearCount();
        DoctorStorage.getInstance().clearInfo();
        if(!TextUtils.isEmpty(DoctorStorage.getInstance().getDoctorId())) {
            DoctorStorage.getInstance().saveDoctorId("");
        }
        ThreadManager.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                //退出登录
                Login.logout();
                stopService();
            }
        }, 300);
    }

}
