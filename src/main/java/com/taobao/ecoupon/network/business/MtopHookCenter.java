/*
 * Process-wide holder for one optional request hook and one optional response hook. hookRequest
 * and preResponse forward to them and do nothing when no hook is registered.
 */
package com.taobao.ecoupon.network.business;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

import mtopsdk.mtop.domain.MtopResponse;

public class MtopHookCenter {
    /**
     * Created lazily on the first getInstance call; the null check is repeated inside the class
     * lock so that concurrent first callers build only one instance.
     */
    private static MtopHookCenter mInstance;
    private IMtopRequestHook mRequestHook;
    private IMtopResponseHook mResponseHook;

    public static MtopHookCenter getInstance() {
        if (mInstance == null) {
            synchronized (MtopHookCenter.class) {
                if (mInstance == null) {
                    mInstance = new MtopHookCenter();
                }
            }
        }
        return mInstance;
    }

    /**
     * @return true表示拦截消耗
     */
    public boolean hookRequest(RemoteBusiness remoteBusiness, DianApiInData inData, DdtResponseHelper responseHelper, int tag) {
        // Reads the hook from the singleton rather than from this instance. A false result means
        // the caller must send the request itself.
        if (getInstance().mRequestHook != null) {
            return getInstance().mRequestHook.hookRequest(remoteBusiness, inData, responseHelper, tag);
        }
        return false;
    }

    public void preResponse(int tag, MtopResponse response, Object context) {
        if (mResponseHook != null) {
            mResponseHook.preResponse(tag, response, context);
        }
    }

    @Deprecated
    public void registerRequestHook(IMtopRequestHook hook) {
        // Each call replaces the previous hook, and passing null removes it.
        this.mRequestHook = hook;
    }

    public void setResponseHook(IMtopResponseHook hook) {
        this.mResponseHook = hook;
    }
}
