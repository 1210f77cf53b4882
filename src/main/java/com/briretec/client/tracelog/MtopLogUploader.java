/*
 * Batches log strings in a queue bounded by size and posts them to one MTOP API as Base64-encoded
 * JSON arrays. Every add and trigger goes through a Handler on the main looper, so cache changes
 * and batch building run in the order the messages were posted. A self-rescheduling timer, a size
 * threshold and explicit triggers all lead to uploadToServer. That method drains one batch bounded
 * by character count and sends it through MtopSendService. In upload-all mode, each success or
 * error callback starts the next batch until the queue is empty.
 */
package com.briretec.client.tracelog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.uitils.EncodeUtil;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.concurrent.ConcurrentLinkedQueue;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

/**
 * 角色: 攒，发
 * 工作模式: 将日志攒在队列中，定时或超过阈值时组织起来发到MTOP；全量上传模式下，每次返回后继续发送，直到队列清空
 */
public class MtopLogUploader implements Handler.Callback, IRemoteBusinessRequestListener {

    private static final String TAG = "TraceLog";

    /**
     * Volatile so that the double-checked locking in get() never publishes a half-built instance.
     */
    private static volatile MtopLogUploader sInstance;

    /**
     * Bound to the main looper, so handleMessage and every cache change it makes run on the main
     * thread.
     */
    private Handler mHandle;

    /**
     * Sizes are counted in String characters, not encoded bytes.
     */
    private LogCacheQueue mLogCache = new LogCacheQueue();

    private static final int MSG_ADD_LOG = 1;

    private static final int MSG_UPLOAD_INTERVAL = 2;

    private static final int MSG_UPLOAD_ONCE_NOW = 3;

    private static final int MSG_UPLOAD_ALL = 4;


    private MtopSendService mtopSendService;

    /**
     * Set by MSG_UPLOAD_ALL and cleared by uploadToServer once a batch leaves the queue empty;
     * while it is set, every response callback pulls another batch.
     */
    private boolean isUploadAll;

    /**
     * The listener is registered before any send can happen, and the first timer tick is scheduled
     * here (30000 ms with the default config), so periodic upload starts as soon as get() is first
     * called.
     */
    public MtopLogUploader() {
        mtopSendService = new MtopSendService();
        mtopSendService.setRemoteBusinessRequestListener(this);
        initMtop();
        mHandle = new Handler(Looper.getMainLooper(), this);
        mHandle.sendEmptyMessageDelayed(MSG_UPLOAD_INTERVAL, TraceConfig.getMtopInterval());
    }

    public static MtopLogUploader get() {
        if (sInstance == null) {
            synchronized (MtopLogUploader.class) {
                if (sInstance == null) {
                    sInstance = new MtopLogUploader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加日志
     */
    public void addLog(String log) {
        // Posting instead of touching the queue directly means callers on any thread never build
        // batches; the log is cached later, on the main thread.
        Message msg = new Message();
        msg.what = MSG_ADD_LOG;
        msg.obj = log;
        mHandle.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_ADD_LOG) {
            addLogToCache((String) msg.obj);
            int len = mLogCache.getLogLen();
            // With the default config the threshold is 51200 characters, so a queue above it
            // uploads at once instead of waiting for the next tick.
            if (len > TraceConfig.getMtopThresholdCacheLen()) {
                uploadToServer();
            }
        } else if (msg.what == MSG_UPLOAD_INTERVAL) {
            // Scheduling the next tick before uploading keeps the timer running whatever the
            // upload does.
            mHandle.sendEmptyMessageDelayed(MSG_UPLOAD_INTERVAL, TraceConfig.getMtopInterval());
            uploadToServer();
        } else if (msg.what == MSG_UPLOAD_ONCE_NOW) {
            uploadToServer();
        } else if (msg.what == MSG_UPLOAD_ALL) {
            // Sets the flag before the first batch, so the response callbacks keep draining the
            // queue.
            isUploadAll = true;
            uploadToServer();
        }
        return true;
    }

    private void addLogToCache(String log) {
        // After each append, the oldest logs are polled until the total is back under
        // getMtopMaxCacheLen; a single log longer than the cap therefore empties the whole queue,
        // itself included.
        mLogCache.offer(log);
        // 超出缓存上限时丢弃最早的日志
        while (mLogCache.getLogLen() > TraceConfig.getMtopMaxCacheLen()) {
            mLogCache.poll();
        }
    }

    /**
     * Polls logs until the running length exceeds len, so a batch can overshoot by one log.
     * Example: with len 10240 and logs of 4000 characters, sums of 4000, 8000 and 12000 give three
     * logs totalling 12000 characters.
     */
    private String getLogsFromCache(int len) {
        JSONArray array = new JSONArray();
        int sum = 0;
        do {
            String log = mLogCache.poll();
            // An empty queue ends the batch early; this is the only exit besides the length limit.
            if (log == null) {
                break;
            }
            try {
                // A log that fails to parse is dropped and does not add to sum, so if every log is
                // bad the loop drains the whole queue and the method returns an empty string.
                JSONObject object = JSON.parseObject(log);
                // arg1 取 domain 的值
                object.put("arg1", object.getString("domain"));
                array.add(object);
                sum += log.length();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } while (sum <= len);
        // An empty string tells uploadToServer there is nothing to send.
        if (sum == 0) {
            return "";
        }
        return array.toJSONString();
    }

    /**
     * Creates the "INNER" MTOP instance and chooses its environment from GlobalConfig: PREVIEW
     * maps to PREPARE, DAILY to TEST, and anything else to ONLINE.
     */
    private void initMtop() {
        MtopSetting.setAppKeyIndex("INNER", 0, 2);
        MtopSetting.setAppVersion("INNER", GlobalConfig.getVersion());
        Mtop inapp = Mtop.instance("INNER", GlobalConfig.getApplication(), GlobalConfig.getTTID());
        EnvModeEnum envMode = EnvModeEnum.ONLINE;
        if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
            envMode = EnvModeEnum.PREPARE;
        } else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY) {
            envMode = EnvModeEnum.TEST;
        }
        inapp.switchEnvMode(envMode);
    }

    /**
     * Uploads are skipped until this instance reports that it is initialized.
     */
    private boolean isMtopInited() {
        Mtop inapp = Mtop.getInstance("INNER");
        if (inapp == null || !inapp.isInited()) {
            return false;
        }
        return true;
    }

    /**
     * 将cache中的内容上传至服务端
     */
    private void uploadToServer() {
        try {
            // Returning early leaves the queue and isUploadAll untouched, so the logs wait for the
            // next trigger.
            if (!isMtopInited()) {
                return;
            }
            String fMtopLog = null;
            if (isUploadAll) {
                // Upload-all batches allow 10240 more characters than normal; with the default of
                // 10240 that is 20480.
                fMtopLog = getLogsFromCache((int) (TraceConfig.getMtopMaxSendLen() + 1024 * 10));
            } else {
                fMtopLog = getLogsFromCache(TraceConfig.getMtopMaxSendLen());
            }
            // The mode ends once this batch empties the queue; the batch is still sent, but its
            // callback will not start another.
            if (mLogCache.logLen <= 0) {
                isUploadAll = false;
            }
            if (TextUtils.isEmpty(fMtopLog)) {
                return;
            }
            // 发送服务端
            mtopSendService.send(fMtopLog);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void triggerUpload() {
        mHandle.sendEmptyMessage(MSG_UPLOAD_ONCE_NOW);
    }

    public void triggerUploadAll() {
        mHandle.sendEmptyMessage(MSG_UPLOAD_ALL);
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        // On errors too, a failed batch is not requeued and draining goes on with the next one.
        if (isUploadAll) {
            uploadToServer();
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        if (isUploadAll) {
            uploadToServer();
        }
    }

    /**
     * A ConcurrentLinkedQueue that keeps logLen equal to the total character length of its
     * elements.
     */
    public static class LogCacheQueue extends ConcurrentLinkedQueue<String> {

        /**
         * Only offer and poll update this total, so elements removed any other way stay counted.
         */
        volatile int logLen;

        /**
         * Makes each queue operation and its length update one atomic step, so getLogLen never
         * sees one without the other.
         */
        Object lock = new Object();

        public int getLogLen() {
            return logLen;
        }

        @Override
        public boolean offer(String o) {
            // A null element makes super.offer throw before the length is touched.
            synchronized (lock) {
                boolean isOk = super.offer(o);
                if (isOk) {
                    logLen += o.length();
                }
                return isOk;
            }
        }

        @Override
        public String poll() {
            synchronized (lock) {
                String polled = super.poll();
                if (polled != null) {
                    logLen -= polled.length();
                }
                return polled;
            }
        }
    }


    /**
     * Builds the request for the upload API; replies arrive at the listener registered in the
     * MtopLogUploader constructor.
     */
    public static class MtopSendService extends BaseRemoteBusiness {
        public MtopSendService() {
            super();
        }

        public RemoteBusiness send(String jsonStr) {
            DianApiInData inData = new DianApiInData();
            inData.setAPI_NAME("mtop.briretec.mobile.app.log.uploaduserlog");
            inData.setVERSION("1.0");
            inData.setNEED_SESSION(false);
            inData.setNEED_ECODE(false);
            inData.addDataParam("eventId", "19999");
            // The common info is encoded only once and cached, while each batch is Base64-encoded
            // for its own request.
            inData.addDataParam("commonLogJson", TraceLogUtil.getEncodedCommonInfo());
            inData.addDataParam("userLogsJson", EncodeUtil.safeBase64Encode2String(jsonStr));
            return this.startPostRequest(inData, null, 0x33, null);
        }
    }
}
