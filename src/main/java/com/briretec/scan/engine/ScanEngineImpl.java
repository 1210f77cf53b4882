/*
 * Presents the scan engine to a page and delegates all engine, display, zoom and torch work to
 * ScanEngineThreadProxy. Scan results from album scans and from the live engine callback are
 * posted back to the main thread through mMainHandler and dropped once the activity is destroyed.
 * When auto-close is on, a result carrying maScanResults switches scanning off before the caller
 * sees it. setDisplay enables scanning, and enabling re-registers the stored callback. So
 * regScanEngine must come before setDisplay for that callback to be used.
 */
package com.briretec.scan.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.briretec.scan.template.MaScanCallbackWithDecodeInfoSupport;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.IOnMaSDKDecodeInfo;
import com.alipay.mobile.mascanengine.MaScanCallback;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

/**
 * 控制扫描引擎的回调处理
 */
public class ScanEngineImpl implements IScanEngineFunction, IEngineGestures, LifecycleObserver {
    /**
     * Built with the application context and the paramBQC bundle; the activity itself is used only
     * for its lifecycle.
     */
    protected final ScanEngineThreadProxy mScanEngineThreadProxy;
    /**
     * Holds either the caller's callback or the wrapper built in regScanEngine, and is handed to
     * the proxy each time scanning is enabled.
     */
    private BQCScanEngine.EngineCallback mEngineCallback;
    /**
     * Defaults to true, so a successful result switches scanning off unless the caller opts out.
     */
    private boolean mIfScanSuccessAutoCloseEngine = true;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so the value written at destroy is visible on whichever thread the proxy calls back
     * on.
     */
    private volatile boolean mHadOnDestroyed = false; // 是否已经释放了资源

    public ScanEngineImpl(FragmentActivity context, Bundle paramBQC, boolean needScanEngine) {
        mScanEngineThreadProxy = new ScanEngineThreadProxy(context.getApplicationContext(), paramBQC, needScanEngine);
        // Registers this observer so onDestroy(LifecycleOwner) runs when the activity is
        // destroyed.
        context.getLifecycle().addObserver(this);
    }

    @Override
    public void setScanType() {
        mScanEngineThreadProxy.setScanType();
    }

    @Override
    public void scanPic(Bitmap srcBitmap, final IScanEngineFunction.IScanPicResultBack iScanResultBack) {
        mScanEngineThreadProxy.scanPic(srcBitmap, new IScanEngineFunction.IScanPicResultBack() {
            @Override
            public void onResult(MultiMaScanResult result) {
                // The proxy's result is re-posted so the caller's callback always runs on the main
                // thread.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHadOnDestroyed) {
                            return;
                        }
                        // With no caller callback, the result goes to the registered engine
                        // callback only if it is a MaScanCallback; otherwise it is discarded.
                        if (iScanResultBack != null) {
                            if (mIfScanSuccessAutoCloseEngine) {
                                // Example: with auto-close on, a result whose maScanResults is
                                // non-null disables scanning before delivery; a null result or
                                // null maScanResults leaves scanning running.
                                if (result != null && result.maScanResults != null) {
                                    mScanEngineThreadProxy.setScanEnable(false);
                                }
                            }
                            iScanResultBack.onResult(result);
                        } else if (mEngineCallback instanceof MaScanCallback) {
                            ((MaScanCallback) mEngineCallback).onResultMa(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void scanPic(final Context context, final Uri uri, final IScanEngineFunction.IScanPicResultBack iScanResultBack) {
        // Same delivery rules as the bitmap variant, with an extra destroy check before posting.
        mScanEngineThreadProxy.scanPic(context, uri, new IScanEngineFunction.IScanPicResultBack() {
            @Override
            public void onResult(MultiMaScanResult result) {
                // Checked before posting and again on the main thread, so a runnable posted
                // around destroy is still dropped.
                if (mHadOnDestroyed) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHadOnDestroyed) {
                            return;
                        }
                        if (iScanResultBack != null) {
                            // 相册扫码的callback,需要通过扫描结果与用户的设置来判断:是否关闭扫描引擎;默认：打开true
                            if (mIfScanSuccessAutoCloseEngine) {
                                if (result != null && result.maScanResults != null) {
                                    mScanEngineThreadProxy.setScanEnable(false);
                                }
                            }
                            iScanResultBack.onResult(result);
                        } else if (mEngineCallback instanceof MaScanCallback) {
                            ((MaScanCallback) mEngineCallback).onResultMa(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void regScanEngine(BQCScanEngine.EngineCallback engineCallback) {
        // 同时支持扫码结果与解码信息的回调时,包装一层,销毁后不再分发,并切回主线程回调
        if (engineCallback instanceof MaScanCallback && engineCallback instanceof IOnMaSDKDecodeInfo) {
            // The wrapper is built only when the callback implements both interfaces. In the
            // scanPic fallback path the result then passes through this wrapper and is posted to
            // the main thread a second time.
            mEngineCallback = new MaScanCallbackWithDecodeInfoSupport() {

                @Override
                public void onGetAvgGray(final int aveGray) {
                    // Gray and proportion updates skip the main-thread re-check; onDestroy still
                    // removes any that are queued, because it clears all pending posts.
                    if (mHadOnDestroyed) {
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((IOnMaSDKDecodeInfo) engineCallback).onGetAvgGray(aveGray);
                        }
                    });
                }

                @Override
                public void onGetMaProportion(final float proportion) {
                    if (mHadOnDestroyed) {
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((IOnMaSDKDecodeInfo) engineCallback).onGetMaProportion(proportion);
                        }
                    });
                }

                @Override
                public void onResultMa(final MultiMaScanResult multiMaScanResult) {
                    if (mHadOnDestroyed) {
                        return;
                    }
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked because destroy can happen between posting and running.
                            if (mHadOnDestroyed) {
                                return;
                            }
                            // 扫码成功之后,根据设置关闭扫描识别
                            if (mIfScanSuccessAutoCloseEngine) {
                                if (null != mScanEngineThreadProxy && null != multiMaScanResult && null != multiMaScanResult.maScanResults) {
                                    mScanEngineThreadProxy.setScanEnable(false);
                                }
                            }
                            ((MaScanCallback) engineCallback).onResultMa(multiMaScanResult);
                        }
                    });
                }
            };
        } else {
            // Other callbacks are stored unwrapped, so no main-thread posting or destroy filtering
            // is added here.
            mEngineCallback = engineCallback;
        }
    }

    @Override
    public void setIfScanSuccessAutoCloseEngine(boolean ifScanSuccessAutoCloseEngine) {
        // Read on the main thread when a result is delivered, so a change applies to the next
        // result delivered.
        mIfScanSuccessAutoCloseEngine = ifScanSuccessAutoCloseEngine;
    }

    @Override
    public boolean getEngineIfHadSetDisplay() {
        return mScanEngineThreadProxy.getEngineIfHadSetDisplay();
    }

    @Override
    public void setDisplay(Object surface) {
        mScanEngineThreadProxy.setDisplay(surface);
        // Attaching a surface always starts scanning as well.
        setScanEnable(true);
    }

    @Override
    public CameraHandler getCameraHandler() {
        return mScanEngineThreadProxy.getCameraHandler();
    }

    @Override
    public void onDestroy() {
        mScanEngineThreadProxy.onDestroy();
        // Clears every pending post on the main handler, so results queued before destroy never
        // run; this method alone does not set mHadOnDestroyed.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setScanEnable(boolean isEnable) {
        // Enabling re-registers the callback and reapplies the scan type on every call, while
        // disabling only switches scanning off.
        if (isEnable) {
            mScanEngineThreadProxy.regScanEngine(mEngineCallback);
            mScanEngineThreadProxy.setScanType();
        }
        mScanEngineThreadProxy.setScanEnable(isEnable);
    }

    @Override
    public MPaasScanService getScanEngine() {
        return mScanEngineThreadProxy.getScanEngine();
    }

    @Override
    public void setZoom(final int scale) {
        mScanEngineThreadProxy.setZoom(scale);
    }

    @Override
    public void setTorch(boolean flashLightSwitch) {
        mScanEngineThreadProxy.setTorch(flashLightSwitch);
    }

    @Override
    public boolean isTorchOn() {
        return mScanEngineThreadProxy.isTorchOn();
    }

    /**
     * 移除生命周期的监听并释放资源
     *
     * @param host host
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(LifecycleOwner host) {
        host.getLifecycle().removeObserver(this);
        // The flag is set before the proxy is torn down, so callbacks that arrive during teardown
        // are already dropped.
        mHadOnDestroyed = true;
        onDestroy();
    }
}
