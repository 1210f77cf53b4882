/*
 * Serves as the shared base for the request classes in this package, turning a DianApiInData plus
 * a response class into a network call on the parent DianRemoteBusinessExt. Each instance fixes a
 * default protocol at construction: HTTP in the DAILY environment and HTTPSECURE otherwise. Every
 * startRequest/startPostRequest overload wraps the response class in a DdtResponseHelper and
 * forwards the stored protocol and an HTTP method to the parent. When the parent's executor throws
 * RejectedExecutionException, they return a RemoteBusiness built from the same input instead. When
 * the monkey switch is on, a static block installs a rejection handler on AsyncTask's pools that
 * walks queued tasks by reflection to reach the RemoteBusiness behind each one.
 */
package com.taobao.selvodor.business;

import android.content.Context;
import android.os.AsyncTask;

import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.DianRemoteBusinessExt;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.ecoupon.network.response.DdtResponseHelper;
import com.taobao.tao.stream.IMtopStreamListener;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;

/**
 * 所有Business的基类。
 *
 */
public class BaseRemoteBusiness extends DianRemoteBusinessExt {

    /**
     * Tag passed to AHLog for the debug line each request method writes before delegating.
     */
    private static final String TAG = "BaseRemoteBusiness";

    /**
     * 请求协议类型，由运行环境决定默认值
     */
    private ProtocolEnum mProtocol;


    static {
        // Runs once, when this class is first loaded, and only if MONKEY_SWITCH_ON is already true
        // at that moment; the cast assumes AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
        if (GlobalConfig.MONKEY_SWITCH_ON) {
            ((ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new TMRejectedExecutionHandler());
            try {
                // Turns on app-wide logging as a side effect of the monkey switch, before the
                // reflective lookup that may fail.
                GlobalConfig.LOG_ENABLED = true;
                // sDefaultExecutor is a private AsyncTask field read by reflection; if the field
                // is absent, the NoSuchFieldException is printed and skipped, and if it holds a
                // non-ThreadPoolExecutor the instanceof check skips it.
                Field f = AsyncTask.class.getDeclaredField("sDefaultExecutor");
                f.setAccessible(true);
                Object executor = f.get(AsyncTask.class);
                if (executor instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                    pool.setRejectedExecutionHandler(new TMRejectedExecutionHandler());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extends DiscardOldestPolicy, but the override never calls the parent; it only walks the
     * executor's queue and returns.
     */
    public static class TMRejectedExecutionHandler extends ThreadPoolExecutor.DiscardOldestPolicy{
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            RemoteBusiness remoteBusiness;

            // Walks the tasks still waiting in the pool's queue at the moment of rejection; the
            // rejected runnable r itself is not inspected.
            for (Runnable runnable : executor.getQueue()) {
                /**
                 * {@link AsyncTask.WorkerRunnable#mFuture} will enqueued as {@link FutureTask}
                 * Check {@link AsyncTask#executeOnExecutor(Executor, Params[])}
                 */
                if(runnable instanceof FutureTask){
                    // Two reflective hops, each through the enclosing-instance field: queued
                    // FutureTask to the AsyncTask that created it, then that AsyncTask to its
                    // enclosing RemoteBusiness. Either hop yields null when the class has no such
                    // field, ending the chain for that entry.
                    Object outterClass = getOutterClass((FutureTask) runnable);
                    if(outterClass != null && outterClass instanceof AsyncTask){
                        outterClass = getOutterClass((AsyncTask) outterClass);
                        if(outterClass != null && outterClass instanceof RemoteBusiness){
                            remoteBusiness = (RemoteBusiness) outterClass;
                            StringBuilder sb = new StringBuilder();
                            // Gathers the API name, toString and listener of each RemoteBusiness
                            // found into a text block.
                            sb.append("remoteBusiness.apiName = ").append(remoteBusiness.getApiName()).append("\n");
                            sb.append("remoteBusiness.toString = ").append(remoteBusiness.toString()).append("\n");

                            try {
                                // getDeclaredField only searches the runtime class itself, so a
                                // mListener declared in a superclass raises NoSuchFieldException,
                                // which is printed and the entry skipped.
                                Field mListener = remoteBusiness.getClass().getDeclaredField("mListener");
                                mListener.setAccessible(true);
                                Object o = mListener.get(remoteBusiness);
                                if (o != null) {
                                    sb.append("remoteBusiness.mListener = ").append(o.toString()).append("\n");

                                }
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Reads the synthetic this$0 field that Java adds to non-static inner classes, returning the
     * enclosing instance; a static or top-level task class has no such field, so the exception is
     * printed and null returned.
     */
    public static Object getOutterClass(AsyncTask task){
        Field f;
        try {
            f = task.getClass().getDeclaredField("this$0");
            f.setAccessible(true);
            return f.get(task);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same lookup for a FutureTask; a plain FutureTask, not an inner-class subclass, has no this$0
     * and yields null.
     */
    public static Object getOutterClass(FutureTask task){
        Field f;
        try {
            f = task.getClass().getDeclaredField("this$0");
            f.setAccessible(true);
            return f.get(task);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * The default protocol is set after the parent constructor, so each new instance starts from
     * the environment default.
     */
    public BaseRemoteBusiness(Context context) {
        // 此处调用父类DianRemoteBusinessExt的构造方法
        super(context);
        setDefaultProtocol();
    }

    /**
     * Uses the application object from GlobalConfig as the context, for callers that have no
     * Context at hand.
     */
    public BaseRemoteBusiness() {
        super(GlobalConfig.getApplication());
        setDefaultProtocol();
    }
    /**
     * Example: APP_ENVIRONMENT == DAILY gives HTTP; a null environment or any other value gives
     * HTTPSECURE.
     */
    private void setDefaultProtocol(){

        //开发环境，默认使用http协议
        if(GlobalConfig.APP_ENVIRONMENT != null && GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY){
            this.mProtocol = ProtocolEnum.HTTP;
        }else {//生产环境，默认使用https请求，可以调用setProtocolHttp()
            this.mProtocol = ProtocolEnum.HTTPSECURE;
        }
    }

    /**
     * Affects only requests this instance starts afterwards.
     */
    public void setProtocolHttp(){
        this.mProtocol = ProtocolEnum.HTTP;
    }

    /**
     * Same as the four-argument POST form with no option parameter.
     */
    public RemoteBusiness startPostRequest(final DianApiInData in, Class<?> respClass, int requestType) {
        return startPostRequest(in, respClass, requestType,null);
    }

    /**
     * GET with no option parameter; the response body is parsed into respClass through
     * DdtResponseHelper.
     */
    @Override
    public RemoteBusiness startRequest(final DianApiInData in, Class<?> respClass, int requestType) {
        try {
            AHLog.Logd(TAG, "startRequest, protocol: "+mProtocol);
            return startRequest(mProtocol, MethodEnum.GET, null, in, new DdtResponseHelper(respClass), requestType);
        }catch (RejectedExecutionException e){
            e.printStackTrace();
            // On rejection the exception is printed and RemoteBusiness.build is returned for the
            // same input, so the caller gets an object instead of the exception.
            return RemoteBusiness.build(mContext, in, null, mInstanceId);
        }

    }

    /**
     * Unlike the other overloads this one has no RejectedExecutionException fallback, so a
     * rejection reaches the caller.
     */
    public RemoteBusiness startStreamRequest(final DianApiInData in, Class<?> respClass, int requestType,
                                             Object optionParam, MethodEnum method, IMtopStreamListener streamListener) {
        AHLog.Logd(TAG, "startRequest, protocol: "+mProtocol);
        RemoteBusiness remoteBusiness = RemoteBusiness.build(mContext, in, null, mInstanceId)
                .setRequestContext(optionParam).protocol(mProtocol).reqMethod(method);
        // The stream listener is attached before asyncRequest is called.
        remoteBusiness.setStreamListener(streamListener);
        remoteBusiness.asyncRequest(requestType, new DdtResponseHelper(respClass));
        return remoteBusiness;
    }


    /**
     * 使用当前协议类型，以POST方式发起网络请求
     *
     * @param in
     * @param respClass
     * @param requestType  请求类型
     * @param optionParam 可选参数
     * @return RemoteBusiness
     */
    public RemoteBusiness startPostRequest(final DianApiInData in, Class<?> respClass, int requestType,
                                       Object optionParam) {
        // POST with the caller's option parameter and no listener; rejection falls back as in the
        // GET forms.
        try {
            AHLog.Logd(TAG, "startPostRequest, protocol: "+mProtocol);
            return startRequest(mProtocol, MethodEnum.POST, optionParam, in, new DdtResponseHelper(respClass), requestType);
        }catch (RejectedExecutionException e){
            e.printStackTrace();
            return RemoteBusiness.build(mContext, in, null, mInstanceId);
        }

    }

    /**
     * 使用当前协议类型，以GET方式发起网络请求
     *
     * @param in
     * @param respClass
     * @param requestType
     * @param optionParam 可选参数
     * @return RemoteBussiness
     */
    @Override
    public RemoteBusiness startRequest(final DianApiInData in, Class<?> respClass, int requestType, Object optionParam) {
        // Forwards with a null listener.
        return startRequest(in, respClass, requestType, optionParam, null);
    }

    /**
     * 使用当前协议类型，以GET方式发起网络请求
     *
     * @param in
     * @param respClass
     * @param requestType
     * @param optionParam 可选参数
     * @return RemoteBussiness
     */
    public RemoteBusiness startRequest(final DianApiInData in, Class<?> respClass, int requestType, Object optionParam,
                                       IRemoteBusinessRequestListener listener) {
        try {
            AHLog.Logd(TAG, "startRequest, protocol: "+mProtocol);
            // Same GET path as above, but the caller's listener is passed to the parent with the
            // request.
            return startRequest(mProtocol, MethodEnum.GET, optionParam, in, new DdtResponseHelper(respClass), requestType, listener);
        }catch (RejectedExecutionException e){
            e.printStackTrace();
            return RemoteBusiness.build(mContext, in, null, mInstanceId);
        }

    }

    /**
     * 使用当前协议类型，以指定的请求方式发起网络请求
     *
     * @param in
     * @param respClass
     * @param requestType
     * @param optionParam 可选参数
     * @return RemoteBussiness
     */
    public RemoteBusiness startRequest(final DianApiInData in, Class<?> respClass, int requestType,
                                       Object optionParam, MethodEnum method, IRemoteBusinessRequestListener listener) {
        try {
            AHLog.Logd(TAG, "startRequest, protocol: "+mProtocol);
            // Lets the caller pick the HTTP method while keeping the stored protocol;
            // CollectionHistoryBusiness and PptHistoryBusiness use it to choose GET or POST
            // explicitly.
            return startRequest(mProtocol, method, optionParam, in, new DdtResponseHelper(respClass), requestType, listener);
        }catch (RejectedExecutionException e){
            e.printStackTrace();
            return RemoteBusiness.build(mContext, in, null, mInstanceId);
        }

    }

    @Override
    public RemoteBusiness startRequest(final DdtResponseHelper responseHelper, final DianApiInData in, int requestType) {
        try {
            AHLog.Logd(TAG, "startRequest, protocol: "+mProtocol);
            // Uses the caller's DdtResponseHelper as-is instead of building one from a response
            // class.
            return startRequest(mProtocol, MethodEnum.GET, null, in, responseHelper, requestType);
        }catch (RejectedExecutionException e){
            e.printStackTrace();
            return RemoteBusiness.build(mContext, in, null, mInstanceId);
        }

    }

}
