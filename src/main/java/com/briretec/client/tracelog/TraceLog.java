/*
 * Entry point for trace logging in every process. addLog checks the global switch and posts each
 * AHMLog to a private worker thread, which serializes it and passes it to an ITraceLogService.
 * That service is either a binder to TraceLogService or, in the "channel" process or when binding
 * fails, an in-process TraceLogServiceImp. Logs that arrive before the service is connected wait
 * in cacheLogs and are flushed ahead of the next log once it connects. In the main process, init
 * also flushes everything when the app goes to the background and stores switch settings pushed
 * from Orange.
 */
package com.briretec.client.tracelog;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.global.PageStack;
import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.ITraceLogService;
import com.briretec.client.system.ProcessUtil;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;
import com.uc.pushbase.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TraceLog implements Handler.Callback {

    public static final String ORANGE_NAMESPACE = "monitor_config";
    public static final String TRACE_LOG_OPEN = "1";
    public static final String TRACE_LOG_CLOSE = "0";
    /**
     * Read by callers on any thread, and written from the stored config or by the Orange listener.
     */
    private static volatile boolean isOpen = true; //默认打开

    /**
     * Runs on the "trace_log_worker" thread, so all service sends happen off the caller's thread.
     */
    private Handler mHandle;
    private Application mApplication;
    /**
     * Holds serialized logs while no service is connected; it is touched only under its own lock.
     */
    private List<String> cacheLogs = new ArrayList<>();
    private static final int MSG_ADD_LOG = 17;

    /**
     * Created eagerly, so loading the class already starts the worker thread and reads the stored
     * switch.
     */
    private static TraceLog sInstance = new TraceLog();
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iTraceLogService = ITraceLogService.Stub.asInterface(service);
            // Once connected, the service is asked for one upload; cached logs still wait for the
            // next addLog.
            TraceLog.getInstance().triggerUpload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new logs go back into cacheLogs until a service is set again.
            iTraceLogService = null;
        }
    };

    public static TraceLog getInstance() {
        return sInstance;
    }

    public TraceLog() {
        HandlerThread thread = new HandlerThread("trace_log_worker");
        thread.start();
        mHandle = new Handler(thread.getLooper(), this);
        // The stored switch takes effect before init, so logs added early are filtered too.
        readSwitchConfig();
    }

    /**
     * Volatile because the worker thread reads it while the connection callbacks and
     * getOrCreateLogService write it.
     */
    private static volatile ITraceLogService iTraceLogService;

    /**
     * While a successful bind is pending, iTraceLogService stays null and logs collect in
     * cacheLogs.
     */
    private void bindService() {
        String mPName = TraceLogUtil.processName();
        // processName returns the part after ':', so a process whose name ends in ":channel" uses
        // the in-process implementation without binding.
        if ("channel".equals(mPName)) {
            getOrCreateLogService();
            return;
        }
        try {
            Context context = mApplication.getApplicationContext();
            if (context.bindService(new Intent(context, TraceLogService.class), connection,
                    Context.BIND_AUTO_CREATE) == false) {
                //bind失败
                getOrCreateLogService();
            }
        } catch (Exception e) {
            getOrCreateLogService();
        }
    }

    /**
     * Also called from TraceLogService.onBind, so the binding process and the service share one
     * instance; synchronized so only one is created.
     */
    public synchronized static ITraceLogService getOrCreateLogService() {
        if (iTraceLogService == null) {
            iTraceLogService = new TraceLogServiceImp();
        }
        return iTraceLogService;
    }

    private static void readSwitchConfig() {
        try {
            String configStr = SharedPreferencesUtil.getStringValue("trace_log_config", null);
            if (!TextUtils.isEmpty(configStr)) {
                JSONObject jsonObject = JSON.parseObject(configStr);
                if (jsonObject != null) {
                    // A stored config without "trace_log_switch" set to "1" turns logging off.
                    TraceLog.isOpen = TRACE_LOG_OPEN.equals(jsonObject.get("trace_log_switch"));
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Only the first non-null Application counts; later calls return without rebinding.
     */
    public synchronized void init(Application application) {
        if (application == null) {
            return;
        }
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        try {
            // Background flushes and remote config updates are wired up only in the main process.
            if (ProcessUtil.isInMainProcess(application)) {
                PageStack.getInstance().addOnAppForegroundChangeListener(new PageStack.OnAppForegroundChangeListener() {
                    @Override
                    public void onAppForeground() {
                    }

                    @Override
                    public void onAppBackground() {
                        TraceLog.this.triggerUploadAll();
                    }
                });
                OrangeConfig.getInstance().registerListener(new String[]{ORANGE_NAMESPACE}, new OConfigListener() {
                    @Override
                    public void onConfigUpdate(String name, Map<String, String> configs) {
                        try {
                            // Reads the whole namespace again instead of the callback's map, and
                            // saves it under the key TraceConfig reads. TraceConfig keeps the
                            // first config it loads, so size and interval changes take effect only
                            // in a process that has not loaded it yet.
                            Map<String, String> orangeConfig = OrangeConfig.getInstance().getConfigs(ORANGE_NAMESPACE);
                            if (orangeConfig != null && orangeConfig.size() > 0) {
                                String configJson = JSON.toJSONString(orangeConfig);
                                if (!TextUtils.isEmpty(configJson)) {
                                    TraceLog.isOpen = TRACE_LOG_OPEN.equals(orangeConfig.get("trace_log_switch"));
                                    SharedPreferencesUtil.putStringValue("trace_log_config", configJson);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, false);
            }

            // 启动服务
            bindService();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null log throws inside the try and is swallowed; formatContent runs on the caller's thread
     * before the post.
     */
    public void addLog(AHMLog log) {
        try {
            if (!isOpen || !log.valid()) {
                return;
            }
            log.formatContent();
            Message msg = new Message();
            msg.what = MSG_ADD_LOG;
            msg.obj = log;
            mHandle.sendMessage(msg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_ADD_LOG) {
            try {
                addLogToTraceService((AHMLog) msg.obj);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * With no service, each log is cached; when the list reaches 500 the oldest 100 are cut,
     * leaving 400. Example: the 500th add keeps sublist(100, 500).
     */
    private void addLogToTraceService(AHMLog log) {
        if (iTraceLogService == null) {
            // 服务未连接时先缓存，超过上限丢弃最早的100条
            synchronized (cacheLogs) {
                cacheLogs.add(JSON.toJSONString(log));
                if (cacheLogs.size() >= 500) {
                    cacheLogs = new ArrayList<>(cacheLogs.subList(100, cacheLogs.size()));
                }
            }
            return;
        }
        ArrayList<String> tmp = null;
        // The cache is copied and cleared under the lock, and the sends happen outside it; cached
        // logs go out before the current one, keeping their order.
        synchronized (cacheLogs) {
            if (cacheLogs.size() > 0) {
                tmp = new ArrayList<>();
                tmp.addAll(cacheLogs);
                cacheLogs.clear();
            }
        }
        if (tmp != null) {
            for (String str:tmp) {
                sendToService(str);
            }
        }
        sendToService(JSON.toJSONString(log));
    }

    /**
     * Checks again before each send, since the connection can drop while a cached batch is being
     * flushed.
     */
    private void sendToService(String info) {
        try {
            if (iTraceLogService != null) {
                iTraceLogService.addLog(info);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while no service is set.
     */
    public void triggerUpload() {
        if (iTraceLogService != null) {
            try {
                iTraceLogService.triggerUpload();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerUploadAll() {
        if (iTraceLogService != null) {
            try {
                iTraceLogService.triggerUploadAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
