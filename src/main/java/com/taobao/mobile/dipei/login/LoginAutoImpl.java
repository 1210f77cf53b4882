/*
 * Wraps the login SDK and the member SDK behind one shared object: init configures environments,
 * network instances, social auth, the login UI and a receiver for login broadcasts. The receiver
 * maps each broadcast action to a numeric code and posts it to a main-looper handler whose
 * callback is this class's handleMessage. handleMessage updates analytics, crash reporting,
 * AccsHelper binding and UserInfo, posts a LoginEvent on EventBus and sends a local broadcast. It
 * then forwards the code to every handler registered through login, autologin or
 * addLoadedListener. Those handlers sit in a static weak-reference pool and are dropped after one
 * notification. Bind-info lookup and the bind-management page are separate async calls into the
 * member SDK.
 */
package com.taobao.mobile.dipei.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.jsbridge.WVPluginManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.common.api.LoginApprearanceExtensions;
import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.callback.MemberCallback;
import com.ali.user.open.core.config.ConfigManager;
import com.ali.user.open.core.config.Environment;
import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;
import com.ali.user.open.core.model.RpcResponse;
import com.ali.user.open.core.service.RpcService;
import com.ali.user.open.jsbridge.UccJsBridge;
import com.ali.user.open.mtop.UccRemoteLogin;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccService;
import com.ali.user.open.ucc.data.DefaultDataProvider;
import com.alibaba.fastjson.JSON;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.briretec.client.accs.AccsHelper;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IMtopProvider;
import com.briretec.client.tracelog.TraceLog;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.model.UserInfo;
import com.taobao.selvodor.utils.ApplicationUtils;
import com.taobao.selvodor.utils.Utils;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSConfig;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.SafeHandler;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.thread.LoginThreadHelper;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfMobileLoginFragment;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfOneKeyLoginFragment;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfPwdLoginFragment;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfTransparentUserLoginActivity;
import com.taobao.mobile.dipei.login.jsbridge.AHUccJsBridge;
import com.taobao.mobile.dipei.login.mtop.BindManageOutData;
import com.taobao.mobile.dipei.login.mtop.BindManageRequest;
import com.taobao.mobile.dipei.login.mtop.SiteBindInfo;
import com.taobao.mobile.dipei.login.provider.AliDoctorTaobaoAppProvider;
import com.taobao.mobile.dipei.util.AicUTHelper;
import com.taobao.tao.remotebusiness.login.RemoteLogin;
import com.ut.mini.UTAnalytics;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopAccountSiteUtils;

public class LoginAutoImpl implements Handler.Callback {
    /**
     * Local-broadcast actions sent from handleMessage; listeners receive them through
     * LocalBroadcastManager on the application context, not as system-wide broadcasts.
     */
    public static final String INTENT_ACTION_LOGIN = "com.taobao.selvodor.login";
    public static final String INTENT_ACTION_LOGOUT = "com.taobao.selvodor.logout";
    public static final String INTENT_ACTION_LOGIN_FAILED = "com.taobao.selvodor.login.failed";
    public static final String INTENT_ACTION_UNREGISTER_ACCOUNT_SUCCESS = "com.taobao.selvodor.unregister.success";
    public static final String INTENT_ACTION_FOUND_PASSWORD_SUCCESS = "com.taobao.selvodor.found.password.success";

    private static final String TAG = "LoginAutoImpl";
    /**
     * Per-instance flag, so each constructed instance runs init once; it does not stop a second
     * instance from running init again.
     */
    private volatile Boolean inited = false;
    /**
     * Static pool of one-shot listeners, keyed by Handler.toString(). Adding the same handler
     * twice keeps one entry, and weak references let a handler be collected without being removed
     * first.
     */
    private static ConcurrentHashMap<String, WeakReference<Handler>> handlerPool = new ConcurrentHashMap<String, WeakReference<Handler>>();

    /**
     * Main-looper handler that uses this object as its callback, so broadcast codes posted here
     * reach handleMessage on the main thread.
     */
    private Handler handler;

    private static LoginAutoImpl login;

    /**
     * A null handler is ignored; otherwise its entry is removed by the same toString key that
     * addLoadedListener used.
     */
    public void deleteLoadedListener(Handler handler) {
        if (handler == null) {
            return;
        } else {
            handlerPool.remove(handler.toString());
        }
    }

    /**
     * Registers a handler for the next notification only, because notifyHandlerPool clears every
     * entry after each dispatch.
     */
    public void addLoadedListener(Handler handler) {
        if (handler != null) {
            handlerPool.put(handler.toString(), new WeakReference<Handler>(handler));
        }
    }

    public String getEcode() {
        return Login.getEcode();
    }

    public String getHeadUrl() {
        return Login.getHeadPicLink();
    }

    public String getNick() {
        return Login.getNick();
    }
    public String getUserId() {
        return Login.getUserId();
    }

    public String getUserName() {
        return Login.getUserName();
    }

    /**
     * Result sink for getBindInfo; onFail receives either the token failure code or the RPC
     * response code and message.
     */
    public interface BindCallback {
        void onFail(int code, String message);

        void onSuccess(List<SiteBindInfo> siteBindInfos);
    }

    /**
     * Two async steps: first get a user token for the "briretec" site, then call the bind-manage
     * RPC with it. Token failure goes straight to onFail, and callback may be null at every step.
     */
    public void getBindInfo(final BindCallback callback){
        new DefaultDataProvider().getUserToken("briretec", false, new MemberCallback<String>() {
            @Override
            public void onSuccess(String s) {
                RpcRequest rpcRequest = new RpcRequest();
                rpcRequest.target = "mtop.alibaba.ucc.bind.managepage.get";
                rpcRequest.version = "1.0";
                rpcRequest.NEED_ECODE = true;
                rpcRequest.NEED_SESSION = true;
                BindManageRequest request = new BindManageRequest(s);
                rpcRequest.addParam("request", JSON.toJSONString(request));
                RpcService rpcService = AliMemberSDK.getService(RpcService.class);
                rpcService.remoteBusiness(rpcRequest, BindManageOutData.class, new RpcRequestCallbackWithCode() {
                    @Override
                    public void onSuccess(RpcResponse rpcResponse) {
                        // Starts as an empty list, so a cast or parse exception below still
                        // reports success with no entries instead of failing.
                        List<SiteBindInfo> bindInfos = new ArrayList<>();
                        try {
                            BindManageOutData returnValue = (BindManageOutData) rpcResponse.returnValue;
                            bindInfos = JSON.parseArray(returnValue.siteBindInfos, SiteBindInfo.class);
                            AHLog.Logi(TAG, "bindInfo:" + rpcResponse.returnValue);
                        }catch (Exception e){

                        }

                        if (callback != null) {
                            callback.onSuccess(bindInfos);
                        }
                    }

                    @Override
                    public void onError(String s, RpcResponse rpcResponse) {
                        AHLog.Loge(TAG, "getBindInfo: onError"+s);
                        if (callback != null) {
                            callback.onFail(rpcResponse.code, rpcResponse.message);
                        }
                    }

                    @Override
                    public void onSystemError(String s, RpcResponse rpcResponse) {
                        AHLog.Loge(TAG, "getBindInfo: onSystemError"+s);
                        if (callback != null) {
                            callback.onFail(rpcResponse.code, rpcResponse.message);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                AHLog.Loge(TAG, "getBindInfo: onFailure"+s);
                if (callback != null) {
                    callback.onFail(i, s);
                }
            }
        });
    }

    /**
     * Opens the UCC bind-management page for the "briretec" site. PREVIEW uses the pre host with
     * env=pre; every other environment uses the online page.
     */
    public void bindManager(){
        // The online page is the default; only the PREVIEW environment switches to the pre host
        // and env=pre.
        String bindUrl = "https://market.m.taobao.com/app/vip/ucc/pages/bind_manage?env=online&site=briretec&appkey=" + GlobalConfig.getAppKey();
        if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
            bindUrl = "https://market.wapa.taobao.com/app/vip/ucc/pages/bind_manage?env=pre&site=briretec&appkey=" + GlobalConfig.getAppKey();
        }
        // Dark mode is chosen in two steps. An explicit MODE_NIGHT_YES wins. Under
        // MODE_NIGHT_FOLLOW_SYSTEM the system uiMode decides. With MODE_NIGHT_NO, "&darkMode=true"
        // is never appended, even when the system is dark.
        boolean isNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        if (!isNightMode && AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            isNightMode = (GlobalConfig.getApplication().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        if (isNightMode) {
            bindUrl = bindUrl + "&darkMode=true";
        }
        UccService uccService = AliMemberSDK.getService(UccService.class);
        Map<String, Object> map = new HashMap<>();
        // The empty map carries no extra parameters; the callbacks only log, so callers get no
        // result from this method.
        uccService.bindManage("briretec", bindUrl, map, new UccCallback() {
            @Override
            public void onSuccess(String s, Map map) {
                AHLog.Logi(TAG, "打开绑定管理页成功：" + s + " " + JSON.toJSONString(map));
            }
            @Override
            public void onFail(String s, int i, String s1) {
                AHLog.Logi(TAG, "打开绑定管理页失败：" + s + " " + i + " " + s1);
            }
        });
    }


    /**
     * Lazy singleton guarded by the class lock. The constructor is still public, so other
     * instances can exist, and each one runs init.
     */
    public static LoginAutoImpl getInstance() {
        synchronized (LoginAutoImpl.class) {
            if (login == null) {
                login = new LoginAutoImpl();
            }
        }
        return login;
    }

    public LoginAutoImpl() {
        AHLog.Logi(TAG, "new LoginAutoImpl ");
        // The handler must exist before init, because the broadcast receiver registered there
        // posts every code to it.
        handler = new SafeHandler(Looper.getMainLooper(), this);
        if (!inited) {
            inited = true;
            init();
        }
    }

    /**
     * Maps the app environment to the member SDK: PREVIEW shares ONLINE, DAILY maps to TEST, and
     * any other value falls back to ONLINE.
     */
    private Environment getUccEnv() {
        switch (GlobalConfig.APP_ENVIRONMENT) {
            case ONLINE:
                return Environment.ONLINE;
            case PREVIEW:
                return Environment.ONLINE;
            case DAILY:
                return Environment.TEST;
            default:
                return Environment.ONLINE;
        }
    }

    /**
     * The login SDK follows the same mapping, except that DAILY maps to DEV rather than TEST.
     */
    private LoginEnvType getLoginEnv() {
        switch (GlobalConfig.APP_ENVIRONMENT) {
            case ONLINE:
                return LoginEnvType.ONLINE;
            case PREVIEW:
                return LoginEnvType.ONLINE;
            case DAILY:
                return LoginEnvType.DEV;
            default:
                return LoginEnvType.ONLINE;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        AHLog.Logi(TAG, "handleMessage:" + msg.what);
        // Only the success branch sets data, so pooled handlers get msg.obj as the login type for
        // code 1 and null for every other code.
        Object data = null;
        switch (msg.what) {
            case 1:
                //登录成功
                data = msg.obj;
                EventBus.getDefault().post(new LoginEvent(LoginAction.NOTIFY_LOGIN_SUCCESS, (String) msg.obj));
                String nick = getNick();
                // Analytics and crash reporting get "-" for a missing nick or id; for example, an
                // empty nick "" becomes "-". AccsHelper below still receives the raw user id.
                if (nick == null || nick.length() == 0) {
                    nick = "-";
                }

                String userId = getUserId();
                if (userId == null || userId.length() == 0) {
                    userId = "-";
                }
                UTAnalytics.getInstance().updateUserAccount(nick, userId, "");

                MotuCrashReporter.getInstance().setUserNick(nick);
                // UserInfo was already refreshed by handleLoginSuccess in the receiver before this
                // message was posted.
                AccsHelper.bindUser(Login.getUserId());
                Intent loginInent = new Intent(INTENT_ACTION_LOGIN);
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).sendBroadcast(loginInent);
                break;
            case 2:
                //注销
                EventBus.getDefault().post(new LoginEvent(LoginAction.NOTIFY_LOGOUT));

                // Logout clears the analytics account and the crash-report nick and unbinds
                // AccsHelper, undoing the success branch.
                UTAnalytics.getInstance().updateUserAccount("", "", "");
                MotuCrashReporter.getInstance().setUserNick(null);

                UserInfo.getInstance().clearUserInfo();
                AccsHelper.unBindUser();

                Intent logoutInent = new Intent(INTENT_ACTION_LOGOUT);
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).sendBroadcast(logoutInent);
                break;
            case 0:
                //登录失败
                Intent loginFailedIntent = new Intent(INTENT_ACTION_LOGIN_FAILED);
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).sendBroadcast(loginFailedIntent);
                break;
            case 6:
                //注销成功
                Intent unRegisterSuccessIntent = new Intent(INTENT_ACTION_UNREGISTER_ACCOUNT_SUCCESS);
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).sendBroadcast(unRegisterSuccessIntent);
                break;
            case 7:
                //找回密码成功
                Intent foundPasswordSuccessIntent = new Intent(INTENT_ACTION_FOUND_PASSWORD_SUCCESS);
                LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).sendBroadcast(foundPasswordSuccessIntent);
                break;
            case 3:
                EventBus.getDefault().post(new LoginEvent(LoginAction.NOTIFY_LOGIN_CANCEL));
                break;
        }
        // Runs for every code, including 5 and codes with no switch branch. Returning false lets
        // the Handler continue with its own handleMessage, as Handler.Callback specifies.
        notifyHandlerPool(msg.what, data);
        return false;
    }

    /**
     * Sends a fresh Message with the same what and obj to each live handler. Every key is then
     * removed, whether its handler was alive or already collected. For example, a handler
     * registered by login gets code 5 if the login page opens first, and then misses the later
     * success unless it registers again.
     */
    private void notifyHandlerPool(int msgWhat, Object ob) {
        AHLog.Logi(TAG, "notifyHandlerPool:" + msgWhat);
        if (handlerPool == null || handlerPool.isEmpty()) {
            return;
        } else {
            Handler temp = null;
            Set<String> dels = new HashSet<String>();

            for (ConcurrentHashMap.Entry<String, WeakReference<Handler>> entry : handlerPool.entrySet()) {
                temp = entry.getValue().get();
                if (temp != null) {
                    Message msg = Message.obtain();
                    msg.what = msgWhat;
                    msg.obj = ob;
                    temp.sendMessage(msg);
                }
                // Keys are gathered first and removed after the loop, so the pool is emptied only
                // after every live handler has been sent its message.
                dels.add(entry.getKey());
            }

            for (String key : dels) {
                handlerPool.remove(key);
            }
        }
    }

    /**
     * Builds a fresh callback for AliMemberSDK.init. On success it points the member JS bridge at
     * its data provider; a failure is only logged.
     */
    public InitResultCallback getInitResultCallback() {
        return new InitResultCallback() {
            @Override
            public void onSuccess() {
                AHLog.Logi("UccInit", "Ucc init success");
                UccJsBridge.getInstance().setUccDataProvider();
            }

            @Override
            public void onFailure(int i, String s) {
                AHLog.Logi("UccInit", "Ucc init failed reason：" + s);
            }
        };
    }

    public void init() {
        AHLog.Logi(TAG, "login init, TTID: " + GlobalConfig.getTTID()
                + ", version: " + GlobalConfig.getVersion() + ", EnvType:" + getLoginEnv());
        // The member SDK and the separate Mtop instance are set up only for this app variant; the
        // login SDK, the phone auth logger, the UI and the receiver below are set up for every
        // variant.
        if (ApplicationUtils.isAliDoctor()) {
            //UCC 初始化
            AliMemberSDK.setEnvironment(getUccEnv());
            //在此设置 UCC Appkey
            ConfigManager.setAppKeyIndex(0, 2);
            AliMemberSDK.init(GlobalConfig.getApplication(), getInitResultCallback());
            //大医 site
            AliMemberSDK.setMasterSite("briretec");
            IMtopProvider mtopProvider = AHProviderContainer.getInstance().get(IMtopProvider.class);
            // Provider indices 0, 1 and 2 fill the daily, pre and online domains. If no provider
            // is registered, the config keeps its own domains.
            if (mtopProvider != null) {
                ConfigManager.getInstance().dailyDomain = mtopProvider.getEnvDomain(0);
                ConfigManager.getInstance().preDomain = mtopProvider.getEnvDomain(1);
                ConfigManager.getInstance().onlineDomain = mtopProvider.getEnvDomain(2);
            }
            initSNSAuth();
            ConfigManager.getInstance().setRegisterSidToMtopDefault(false);

            // A named Mtop instance for the member login, kept separate from the default instance;
            // setRegisterSidToMtopDefault(false) above keeps the session id off the default
            // instance.
            Mtop havanaMtopInstance = Mtop.instance("havana-instance-taobao", GlobalConfig.getApplication(), GlobalConfig.getTTID(), 0);

            // This instance does not follow getUccEnv: DAILY still uses ONLINE, and only PREVIEW
            // switches to PREPARE.
            if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY) {
                havanaMtopInstance.switchEnvMode(EnvModeEnum.ONLINE);
            } else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
                havanaMtopInstance.switchEnvMode(EnvModeEnum.PREPARE);
            } else {
                havanaMtopInstance.switchEnvMode(EnvModeEnum.ONLINE);
            }
            // Routes remote-login handling of this Mtop instance to the member SDK login for the
            // named site, and binds that site name as its account site.
            RemoteLogin.setLoginImpl(havanaMtopInstance, UccRemoteLogin.getUccLoginImplWithSite("taobao"));
            MtopAccountSiteUtils.bindInstanceId("taobao");
        }

        //登录 SDK 初始化
        Login.init(GlobalConfig.getApplication(), GlobalConfig.getTTID(), GlobalConfig.getVersion(), getLoginEnv(), new AliDoctorTaobaoAppProvider());

        DataProviderFactory.getDataProvider().setLoggerProxy(new AicLoggerProxy());

        PhoneNumberAuthHelper phoneNumberAuthHelper =  PhoneNumberAuthHelper.getInstance(GlobalConfig.getApplication());
        phoneNumberAuthHelper.getReporter().setLoggerEnable(true);

        LoginStatus.init(GlobalConfig.getApplication().getApplicationContext());

        AliUserLogin.setLoginAppreanceExtions(getLoginAppearance());
        //UCC jsbridge
        WVPluginManager.registerPlugin("aluUccJSBridge", AHUccJsBridge.class);
        //登录广播
        LoginBroadcastHelper.registerLoginReceiver(GlobalConfig.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is dropped. A non-null action that is not a LoginAction constant
                // name makes Enum.valueOf throw IllegalArgumentException.
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                AHLog.Logi(TAG, "Process=" + LoginThreadHelper.getCurProcessName(context) + ", onReceive| action : " + action);
                AHLog.Logi(TAG, "onReceive|data:" + Utils.bundleToString(intent.getExtras()));

                LoginAction loginAction = LoginAction.valueOf(action);

                Message msg = Message.obtain();
                // -1 means "send nothing"; any branch that keeps it, such as NOTIFY_RESET_STATUS,
                // never reaches handleMessage.
                msg.what = -1;
                msg.obj = intent.getStringExtra("loginType");


                switch (loginAction) {
                    case NOTIFY_LOGIN_SUCCESS:
                        msg.what = 1;
                        // UserInfo is reset here, synchronously in the receiver, before the
                        // success code is queued for the main-looper handler.
                        handleLoginSuccess();
                        // 统计登录成功
                        AicUTHelper.custom("/BrireTecMall.ali_dr.login", "/BrireTecMall.ali_dr.login_succ", "loginType", intent.getStringExtra("loginType"));
                        TraceLog.getInstance().triggerUpload();
                        break;
                    case NOTIFY_LOGOUT:
                        AHLog.Logi("PortalActivity", "code=1000_41，收到登录SDK发出的退出登录广播");
                        msg.what = 2;
                        TraceLog.getInstance().triggerUpload();
                        break;
                    case NOTIFY_H5_CANCEL_SITE_ACCOUNT_SUCCESS:
                        msg.what = 6;
                        break;
                    case NOTIFY_FOUND_PASSWORD_SUCCESS:
                        msg.what = 7;
                        break;
                    case NOTIFY_LOGIN_CANCEL:
                        msg.what = 3;
                        break;
                    case NOTIFY_RESET_STATUS:
                        break;
                    case NOTIFY_USER_LOGIN:
                        AHLog.Logi("PortalActivity", "code=1000_40，收到登录SDK发出的打开登录页面广播");
                        msg.what = 5;
                        break;
                    default:
                        // Any other LoginAction becomes code 0, which handleMessage treats as a
                        // login failure.
                        msg.what = 0;
                        break;
                }
                if (msg.what >= 0) {
                    handler.sendMessage(msg);
                }
            }
        });

        // Passed to the member SDK as given, after the receiver is registered.
        AliMemberSDK.setIntSite(54);
    }

    private void initSNSAuth(){
        // Registers three social platforms; the third uses a config object instead of positional
        // arguments.
        SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "");
        SNSAuth.init(SNSPlatform.PLATFORM_WEIXIN, "WECHAT_APP_ID", "", "");
        SNSConfig aliAuthConfig = new SNSConfig();
        aliAuthConfig.app_id = "ALIPAY_APP_ID";
        aliAuthConfig.pid = "ALIPAY_PID";
        aliAuthConfig.sign_type = "RSA";
        // A new 32-character id (a 36-character UUID minus its four dashes) is generated each time
        // init runs.
        aliAuthConfig.target_id = UUID.randomUUID().toString().replace("-", "");
        aliAuthConfig.platform = SNSPlatform.PLATFORM_ALIPAY;
        SNSAuth.init(aliAuthConfig);
        AHLog.Logd("SNSAuth", "SNSAuth init success");

    }

    private LoginApprearanceExtensions getLoginAppearance() {
        // All four hooks return false, turning off the dark status bar, both toolbars and
        // registration in the login UI.
        LoginApprearanceExtensions loginApprearanceExtensions = new LoginApprearanceExtensions() {
            @Override
            public boolean isNeedDarkStatusBarMode() {
                return false;
            }

            @Override
            public boolean isNeedLoginToolbar() {
                return false;
            }

            @Override
            public boolean isNeedToolbar() {
                return false;
            }

            @Override
            public boolean needRegister() {
                return false;
            }

        };
        loginApprearanceExtensions.setUserLoginActivity(AliDoctorHalfTransparentUserLoginActivity.class);
        loginApprearanceExtensions.setFullyCustomizeMobileLoginFragment(AliDoctorHalfMobileLoginFragment.class);
        loginApprearanceExtensions.setFullyCustomizeLoginFragment(AliDoctorHalfPwdLoginFragment.class);
        loginApprearanceExtensions.setFullyCustomizeHalfOneKeyFragment(AliDoctorHalfOneKeyLoginFragment.class);
        // The guide step reuses the mobile-login fragment class rather than a separate one.
        loginApprearanceExtensions.setFullyCustomizeHalfGuideFragment(AliDoctorHalfMobileLoginFragment.class);
        loginApprearanceExtensions.setUccHelper(UCCImpl.class);


        return loginApprearanceExtensions;
    }

    /**
     * Copies nick, user id, ecode, sid and head picture link from the login SDK into the app's
     * UserInfo in one call.
     */
    private void handleLoginSuccess() {
        UserInfo.getInstance().resetUserInfo(
                Login.getNick(),
                Login.getUserId(),
                Login.getEcode(),
                Login.getSid(),
                getHeadUrl()
        );
    }

    public String getSid() {
        return Login.getSid();
    }

    /**
     * Registers the handler for the next code, then starts login with true. The return value is
     * always the empty string.
     */
    public String login(Handler handler) {
        AHLog.Logi(TAG, "login with handler");
        addLoadedListener(handler);
        Login.login(true);
        return "";
    }

    /**
     * Same registration as login, but passes false to Login.login; synchronized on this instance,
     * and always returns null.
     */
    public synchronized String autologin(Handler handler) {
        AHLog.Logi(TAG, "autologin with handler ");
        addLoadedListener(handler);
        Login.login(false);
        return null;
    }

    /**
     * Logs out of the login SDK first and then out of the member SDK for its site, using the same
     * context.
     */
    public void setWeedOut(Context context) {
        AHLog.Logi(TAG, "code=1000_0，退出登录！！！");
        Login.logout(context);
        UccService uccService = AliMemberSDK.getService(UccService.class);
        uccService.logout(context, "taobao");

    }
}
