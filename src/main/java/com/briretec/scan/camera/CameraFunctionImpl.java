/*
 * Wraps an mPaaS CameraHandler so the camera is opened, closed and released on behalf of one
 * activity, with release tied to that activity's ON_DESTROY. The scan callback is not handed over
 * directly. It is wrapped in a dynamic proxy that stops all delivery once destroyed. The proxy
 * also captures the camera resource id that closeCamera and onDestroy pass to release.
 * registerBQCScanCallback must run before openCamera, because openCamera hands the current proxy
 * to the handler's init.
 */
package com.briretec.scan.camera;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.alipay.mobile.bqcscanservice.BQCScanCallback;
import com.alipay.mobile.bqcscanservice.CameraHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class CameraFunctionImpl implements ICameraFunction, LifecycleObserver {
    /**
     * Name of the callback method whose single argument is taken as the camera resource id.
     */
    private static final String METHOD_ON_PARAMETERS_SET = "onParametersSetted";
    private final Map<String, Object> mCameraParams = new HashMap<>();
    private final CameraHandler mCameraHandler;
    private BQCScanCallback mBqcScanCallback;
    /**
     * Stays -1 until the callback reports an id, so release receives -1 if the camera never
     * reported one.
     */
    private long mCameraResId = -1L;
    /**
     * Set in onDestroy and read by the proxy on every callback call.
     */
    private boolean mHadOnDestroyed = false;

    public CameraFunctionImpl(FragmentActivity fragmentActivity, CameraHandler cameraHandler) {
        mCameraHandler = cameraHandler;
        // Registers this observer so onDestroy(LifecycleOwner) runs when the activity is
        // destroyed.
        fragmentActivity.getLifecycle().addObserver(this);
    }

    private Map<String, Object> getCameraConfig() {
        // Filled lazily on the first open and then reused; later opens get the same map with the
        // same four entries.
        if (mCameraParams.isEmpty()) {
            mCameraParams.put("support_picture_size", "no");
            mCameraParams.put("enable_compatible", "no");
            mCameraParams.put("merge_camera_param", ",,,,yes,,no,wx,,");
            mCameraParams.put("key_support_frame_callback", "yes");
        }
        return mCameraParams;
    }

    @Override
    public CameraHandler getCameraHandler() {
        return mCameraHandler;
    }

    @MainThread
    @Override
    public void closeCamera() {
        mCameraHandler.closeCamera();
        // Closes the camera first, then releases it with the id recorded by the proxy.
        mCameraHandler.release(mCameraResId);
    }

    @Override
    public void registerBQCScanCallback(BQCScanCallback bqcScanCallback) {
        if (bqcScanCallback != null) {
            // 通过动态代理拦截回调:销毁后不再分发,并记录相机资源id
            mBqcScanCallback = (BQCScanCallback) Proxy.newProxyInstance(bqcScanCallback.getClass().getClassLoader(), new Class[]{BQCScanCallback.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // After destroy, every callback method returns null without reaching the
                    // wrapped callback.
                    if (mHadOnDestroyed) {
                        return null;
                    }
                    if (METHOD_ON_PARAMETERS_SET.equals(method.getName())) {
                        if (args.length == 1) {
                            try {
                                // Unboxes the argument to a long; a non-Long argument throws, is
                                // printed, and the call is still forwarded.
                                mCameraResId = (long) args[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Forwards the original call and arguments to the caller's callback.
                    return method.invoke(bqcScanCallback, args);
                }
            });
        } else {
            // A null callback clears the earlier proxy, so a later openCamera returns false.
            mBqcScanCallback = null;
        }
    }

    /**
     * 移除生命周期的监听并释放相机资源
     *
     * @param host host
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner host) {
        host.getLifecycle().removeObserver(this);
        try {
            // Release is guarded so that the destroyed flag below is still set if it throws.
            mCameraHandler.release(mCameraResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHadOnDestroyed = true;
    }

    @Override
    public void onSurfaceViewAvailable() {
        mCameraHandler.onSurfaceViewAvailable();
    }

    @Override
    public boolean openCamera(Context applicationContext) {
        // Init receives the application context and whatever proxy is registered at this moment.
        mCameraHandler.init(applicationContext.getApplicationContext(), mBqcScanCallback);
        mCameraHandler.configAndOpenCamera(getCameraConfig());
        mCameraHandler.onSurfaceViewAvailable();
        // Reports only whether a callback was registered; the camera is configured and opened
        // either way.
        return mBqcScanCallback != null;
    }
}
