/*
 * Wraps a camera scan service and a picture decoder behind one interface and keeps camera calls
 * off the main thread. Most camera methods run directly when the caller is not on the main looper.
 * Otherwise they repost themselves to a private worker HandlerThread, where the re-entered call
 * takes the direct branch. Picture scans from a Bitmap or a Uri run on ScanExecutor and report
 * through the callback, creating the picture engine lazily on first use. The constructor starts
 * the worker, the service and the executor; once onDestroy has quit the worker, later posted calls
 * do not run.
 */
package com.briretec.scan.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;

import com.briretec.scan.camera.MPaasScanServiceFactory;
import com.briretec.scan.logger.MPaasBqcLoggerImpl;
import com.briretec.scan.util.ImageUtils;
import com.briretec.scan.util.ScanExecutor;
import com.briretec.scan.widget.ScanType;
import com.alipay.mobile.bqcscanservice.BQCCameraParam;
import com.alipay.mobile.bqcscanservice.BQCScanEngine;
import com.alipay.mobile.bqcscanservice.CameraHandler;
import com.alipay.mobile.bqcscanservice.MPaasScanService;
import com.alipay.mobile.mascanengine.MaEngineService;
import com.alipay.mobile.mascanengine.MaPictureEngineService;
import com.alipay.mobile.mascanengine.MultiMaScanResult;
import com.alipay.mobile.mascanengine.impl.MaPictureEngineServiceImpl;

import java.util.ConcurrentModificationException;
import java.util.HashMap;

class ScanEngineThreadProxy implements IScanEngineFunction, IEngineGestures {
   private final ScanType mScanType = ScanType.SCAN_MA;
   private final BQCCameraParam.MaEngineType mEngineType = BQCCameraParam.MaEngineType.DEFAULT;
    private final MPaasScanService mBqcScanService;
    private MaPictureEngineService mMaPictureEngineService;
    /**
     * Set after a setDisplay call completes without an exception, even for an object of neither
     * view type. Cleared whenever scanning is enabled, and read through getEngineIfHadSetDisplay.
     */
    private boolean mHadSetDisplay = false;
    private final Handler mWorkHandler;
    /**
     * Started before the Handler is built, because getLooper gives no Looper for a thread that was
     * never started.
     */
    private HandlerThread mHandlerThread = new HandlerThread("Scan-Recognized", 10);

    public ScanEngineThreadProxy(Context context, Bundle scanViewConfigBundle, boolean useNewSurfaceImpl) {
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper());
        mBqcScanService = initScanService(context, scanViewConfigBundle, useNewSurfaceImpl);
        // Must follow initScanService. From the main thread this only queues a task, and both that
        // task and the direct path read mBqcScanService.
        setScanType();
        // Paired with ScanExecutor.close in onDestroy; both scanPic overloads submit their work to
        // this executor.
        ScanExecutor.open();
    }

    private MPaasScanService initScanService(Context context, Bundle bundle, boolean useNewSurfaceImpl){
        MPaasScanService bqcScanService = MPaasScanServiceFactory.getMPaasScanService(context);
        bqcScanService.serviceInit(bundle);
        HashMap<String, String> serviceParam = new HashMap<>();
        serviceParam.put("scan_use_new_surface", useNewSurfaceImpl? "yes":"no");
        bqcScanService.setServiceParameters(serviceParam);
        bqcScanService.setTraceLogger(new MPaasBqcLoggerImpl());
        return bqcScanService;
    }

    @Override
    public CameraHandler getCameraHandler() {
        return mBqcScanService.getCameraHandler();
    }

    @Override
    public boolean getEngineIfHadSetDisplay() {
        return mHadSetDisplay;
    }

    @Override
    public MPaasScanService getScanEngine() {
        return mBqcScanService;
    }

    @Override
    public boolean isTorchOn() {
        return mBqcScanService.isTorchOn();
    }

    @Override
    public void onDestroy() {
        // Order matters: queued worker calls are dropped first, then the service is stopped on the
        // worker after any running call so none reach the stopped service, then the thread and
        // executor are shut down. An exception stops every later step.
        try {
            if (mWorkHandler !=null){
                mWorkHandler.removeCallbacksAndMessages(null);
            }
            if (mBqcScanService != null){
                // This task still runs even though the thread is quit right after, because
                // quitSafely delivers messages queued before it, so serviceOut executes before the
                // Looper stops.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mBqcScanService.serviceOut(null);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (mMaPictureEngineService != null){
                mMaPictureEngineService.destroy();
            }
            mHandlerThread.quitSafely();
            ScanExecutor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void regScanEngine(BQCScanEngine.EngineCallback engineCallback) {
        if (null == engineCallback) {
            return;
        }
        // The direct branch is taken on any non-main thread, not only the worker. Only
        // ConcurrentModificationException is caught here; other exceptions from registration reach
        // the caller.
        if (Looper.myLooper() != Looper.getMainLooper()){
            try {
                // Locks on the service object, so registrations from different threads never run
                // inside the service at the same time.
                synchronized (mBqcScanService) {
                    mBqcScanService.regScanEngine(mScanType.toBqcScanType(), MaEngineService.class, engineCallback);
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScanEngineThreadProxy.this.regScanEngine(engineCallback);
                }
            });
        }
    }

    @Override
    public void scanPic(Bitmap bitmap, IScanPicResultBack callback) {
        // A null bitmap is answered at once on the caller's thread; every other answer arrives on
        // a ScanExecutor thread.
        if (null == bitmap) {
            if (null != callback){
                callback.onResult(null);
            }
            return;
        }
        ScanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MultiMaScanResult multiMaScanResult = null;
                try {
                    // One lazily created engine is shared with the Uri overload and is destroyed
                    // in onDestroy if it was ever created.
                    if (mMaPictureEngineService == null) {
                        mMaPictureEngineService = new MaPictureEngineServiceImpl();
                    }
                    // After any Throwable the result stays null, so the callback receives the same
                    // null that a rejected null input gets.
                    multiMaScanResult = mMaPictureEngineService.processMultiMa(bitmap, 4, false);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                if (null != callback){
                    callback.onResult(multiMaScanResult);
                }
            }
        });
    }

    @Override
    public void setDisplay(Object objectSurfaceView) {
        if (Looper.myLooper() != Looper.getMainLooper()){
            try {
                // An object of any other type skips setDisplay but still sets mHadSetDisplay
                // below.
                if ((objectSurfaceView instanceof SurfaceView) || (objectSurfaceView instanceof TextureView)) {
                    if (objectSurfaceView instanceof SurfaceView){
                        mBqcScanService.setDisplay((SurfaceView) objectSurfaceView);
                    }else {
                        mBqcScanService.setDisplay((TextureView) objectSurfaceView);
                    }
                }
                mHadSetDisplay = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    setDisplay(objectSurfaceView);
                }
            });
        }
    }

    /**
     * The flag is accepted and ignored, so calling this changes nothing.
     */
    @Override
    public void setIfScanSuccessAutoCloseEngine(boolean ifScanSuccessAutoCloseEngine) {
    }

    @Override
    public void setScanEnable(boolean enable) {
        if (Looper.myLooper() != Looper.getMainLooper()){
            try {
                mBqcScanService.setScanEnable(enable);
                if (enable) {
                    // Enabling scanning clears the display flag, so only a later setDisplay can
                    // set it again.
                    mHadSetDisplay = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    setScanEnable(enable);
                }
            });
        }
    }

    @Override
    public void setScanType() {
        if (Looper.myLooper() != Looper.getMainLooper()){
            try {
                mBqcScanService.setScanType(mScanType.toBqcScanType(), mEngineType);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    setScanType();
                }
            });
        }
    }

    @Override
    public void setTorch(boolean on) {
        // Runs on the caller's thread with no repost and no exception handling, unlike the other
        // camera calls here.
        mBqcScanService.setTorch(on);
    }

    @Override
    public void setZoom(int zoomValue) {
        if (Looper.myLooper() != Looper.getMainLooper()){
            try {
                if (mBqcScanService != null) {
                    mBqcScanService.setZoom(zoomValue);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    setZoom(zoomValue);
                }
            });
        }
    }

    @Override
    public void scanPic(Context context, Uri uri, IScanPicResultBack callback) {
        // A null context or Uri is answered at once with null on the caller's thread.
        if (null == context || null == uri) {
            if (null != callback){
                callback.onResult(null);
            }
            return;
        }
        ScanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MultiMaScanResult multiMaScanResult = null;
                Bitmap picBitmap = null;
                try {
                    // The bitmap decoded here is owned by this task and is recycled in finally
                    // before the callback runs; the Bitmap overload leaves the caller's bitmap
                    // untouched.
                    picBitmap = ImageUtils.uri2Bitmap(context.getApplicationContext(), uri);
                    if (mMaPictureEngineService == null) {
                        mMaPictureEngineService = new MaPictureEngineServiceImpl();
                    }
                    multiMaScanResult = mMaPictureEngineService.processMultiMa(picBitmap, 4, false);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }finally{
                    if (picBitmap != null && !picBitmap.isRecycled()){
                        picBitmap.recycle();
                        picBitmap = null;
                    }
                }
                if (null != callback){
                    callback.onResult(multiMaScanResult);
                }
            }
        });
    }
}
