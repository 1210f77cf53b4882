// Stand-in for the mtop remote-business SDK (outside): builds a request from a data object and hands it
// to the app's server stand-in (com.briretec.server.AppServer) on a worker thread; callbacks come on the
// main thread.
package com.taobao.tao.remotebusiness;

import android.os.Handler;
import android.os.Looper;

import com.briretec.server.AppServer;
import com.google.gson.Gson;
import com.taobao.tao.stream.IMtopStreamListener;
import com.taobao.tao.stream.MtopStreamErrorEvent;
import com.taobao.tao.stream.MtopStreamFinishEvent;
import com.taobao.tao.stream.MtopStreamResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;

public class MtopBusiness {
    static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger SEQ = new AtomicInteger();

    public final MtopRequest request;
    private final Mtop mtop;
    private final String seqNo = "MB" + SEQ.incrementAndGet();
    private final Map<String, String> headers = new HashMap<>();
    private IRemoteListener listener;
    private IMtopStreamListener streamListener;
    private Object reqContext;
    private int requestType;
    private Class<?> outputClass;
    private boolean streamMode;
    private volatile boolean cancelled;
    private String customDomain;
    private ProtocolEnum protocol = ProtocolEnum.HTTPSECURE;
    private MethodEnum method = MethodEnum.GET;
    private JsonTypeEnum jsonType = JsonTypeEnum.JSON;

    protected MtopBusiness(Mtop mtop, MtopRequest request) {
        this.mtop = mtop;
        this.request = request;
    }

    /**
     * The ttid argument is ignored here, while the real builder sets it on the request.
     */
    public static MtopBusiness build(Mtop mtop, IMTOPDataObject inData, String ttid) {
        return new MtopBusiness(mtop, toRequest(inData));
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request, String ttid) {
        return new MtopBusiness(mtop, request);
    }

    public static MtopBusiness build(IMTOPDataObject inData) {
        return build(Mtop.instance(null), inData, null);
    }

    /** System fields (API_NAME, VERSION, NEED_ECODE, NEED_SESSION...) set the request; the other fields are its data. */
    static MtopRequest toRequest(IMTOPDataObject inData) {
        MtopRequest request = new MtopRequest();
        Gson gson = new Gson();
        for (Class<?> c = inData.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(inData);
                    String name = f.getName();
                    if ("API_NAME".equals(name)) {
                        request.setApiName((String) v);
                    } else if (name.startsWith("VERSION")) {
                        if (request.getVersion() == null || "VERSION".equals(name)) request.setVersion((String) v);
                    } else if ("NEED_ECODE".equals(name)) {
                        request.setNeedEcode(Boolean.TRUE.equals(v));
                    } else if ("NEED_SESSION".equals(name)) {
                        request.setNeedSession(Boolean.TRUE.equals(v));
                    } else if (name.matches("[A-Z0-9_]+") || v == null || request.dataParams.containsKey(name)) {
                        continue;
                    } else {
                        request.dataParams.put(name, v instanceof String || v instanceof Number || v instanceof Boolean
                                ? String.valueOf(v) : gson.toJson(v));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return request;
    }

    public MtopBusiness registerListener(IRemoteListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBusiness registerListener(IMtopStreamListener listener) {
        this.streamListener = listener;
        return this;
    }

    /**
     * Custom domain, headers, JSON type, protocol and method are stored but never read in this
     * stub, so unlike the real SDK they do not change the call.
     */
    public MtopBusiness setCustomDomain(String domain) { this.customDomain = domain; return this; }
    public MtopBusiness headers(Map<String, String> headers) { if (headers != null) this.headers.putAll(headers); return this; }
    public MtopBusiness setJsonType(JsonTypeEnum jsonType) { this.jsonType = jsonType; return this; }
    public MtopBusiness protocol(ProtocolEnum protocol) { this.protocol = protocol; return this; }
    public MtopBusiness reqMethod(MethodEnum method) { this.method = method; return this; }
    public MtopBusiness reqContext(Object context) { this.reqContext = context; return this; }
    public MtopBusiness streamMode(boolean stream) { this.streamMode = stream; return this; }
    /**
     * A no-op here; the real SDK adds its wua security token to the request.
     */
    public MtopBusiness useWua() { return this; }
    public Object getReqContext() { return reqContext; }
    public int getRequestType() { return requestType; }
    public String getSeqNo() { return seqNo; }

    /**
     * Only sets a flag that mutes later callbacks and stops posting stream chunks; the server call
     * already running goes on, unlike the real SDK, which cancels the network call.
     */
    public void cancelRequest() {
        cancelled = true;
    }

    public void startRequest() {
        startRequest(0, null);
    }

    public void startRequest(Class<?> outputClass) {
        startRequest(0, outputClass);
    }

    public void startRequest(int requestType, Class<?> outputClass) {
        this.requestType = requestType;
        this.outputClass = outputClass;
        cancelled = false;
        if (streamMode) {
            WORKER.execute(this::runStream);
        } else {
            WORKER.execute(() -> {
                MtopResponse response = syncRequest();
                MAIN.post(() -> deliver(response));
            });
        }
    }

    /** Answers on the calling thread; no callbacks. */
    public MtopResponse syncRequest() {
        // The needEcode and needSession flags set by toRequest are never read here, while the real
        // SDK makes such requests carry the user's session.
        String body = AppServer.call(request.getApiName(), request.getVersion(), request.getData());
        return toResponse(body);
    }

    private MtopResponse toResponse(String body) {
        MtopResponse response = new MtopResponse();
        response.setApi(request.getApiName());
        response.setV(request.getVersion());
        // Always 200 in this stub, where the real SDK gives the gateway's HTTP status code.
        response.setResponseCode(200);
        // each answer carries its trace id, as the gateway's x-eagleeye-id header
        response.setHeaderFields(Collections.singletonMap("x-eagleeye-id",
                Collections.singletonList(UUID.randomUUID().toString().replace("-", ""))));
        response.setBytedata(body.getBytes(StandardCharsets.UTF_8));
        try {
            JSONObject o = new JSONObject(body);
            JSONArray ret = o.optJSONArray("ret");
            String first = ret != null && ret.length() > 0 ? ret.getString(0) : "";
            String[] parts = first.split("::", 2);
            response.setRet(new String[]{first});
            response.setRetCode(parts[0]);
            response.setRetMsg(parts.length > 1 ? parts[1] : "");
            response.setDataJsonObject(o.optJSONObject("data"));
        } catch (Exception e) {
            response.setRetCode("ANDROID_SYS_JSONDATA_PARSE_ERROR");
            response.setRetMsg(e.getMessage());
        }
        return response;
    }

    private void deliver(MtopResponse response) {
        IRemoteListener l = listener;
        if (cancelled || l == null) return;
        if (response.isApiSuccess()) {
            l.onSuccess(requestType, response, parseOut(response), reqContext);
        } else if (response.isSystemError() && l instanceof IRemoteBaseListener) {
            ((IRemoteBaseListener) l).onSystemError(requestType, response, reqContext);
        } else {
            l.onError(requestType, response, reqContext);
        }
    }

    private BaseOutDo parseOut(MtopResponse response) {
        if (outputClass == null || !BaseOutDo.class.isAssignableFrom(outputClass)) return null;
        try {
            return (BaseOutDo) new Gson().fromJson(new String(response.getBytedata(), StandardCharsets.UTF_8), outputClass);
        } catch (Exception e) {
            return null;
        }
    }

    private void runStream() {
        try {
            List<String> chunks = AppServer.stream(request.getApiName(), request.getVersion(), request.getData());
            int count = 0;
            for (String chunk : chunks) {
                if (cancelled) return;
                MtopStreamResponse r = new MtopStreamResponse();
                r.api = request.getApiName();
                r.v = request.getVersion();
                r.retCode = "SUCCESS";
                r.retMsg = "";
                r.bytedata = chunk.getBytes(StandardCharsets.UTF_8);
                count++;
                MAIN.post(() -> {
                    IMtopStreamListener l = streamListener;
                    if (!cancelled && l != null) l.onReceiveData(r, null, requestType, reqContext);
                });
            }
            MtopStreamFinishEvent finish = new MtopStreamFinishEvent();
            finish.retCode = "SUCCESS";
            finish.receivedDataCounts = count;
            MAIN.post(() -> {
                IMtopStreamListener l = streamListener;
                if (!cancelled && l != null) l.onFinish(finish, requestType, reqContext);
            });
        } catch (AppServer.Failure f) {
            MtopStreamErrorEvent error = new MtopStreamErrorEvent();
            error.retCode = f.code;
            error.retMsg = f.getMessage();
            MAIN.post(() -> {
                IMtopStreamListener l = streamListener;
                if (!cancelled && l != null) l.onError(error, requestType, reqContext);
            });
        }
    }
}
