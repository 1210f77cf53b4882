/*
 * Default scan page: it ties a ScanEngineImpl decoder to a CameraFunctionImpl preview, shows the
 * built-in overlay or one supplied by a subclass, and reports the outcome to BarcodeScanner's
 * callback. onCreate builds the engine, the camera handler and the views in that order, then asks
 * for camera permission and opens the camera when the permission callback runs. onResume and
 * onPause open and close the camera and switch decoding on and off together. Decoded frames,
 * picked album images and camera errors all end in notifySuccess or notifyFail, which run on the
 * UI thread. Subclasses change the overlay through the ScanFunctionTemplate hooks useSelfStyle,
 * offerSelfLayoutId and initializeSelfData.
 */
package com.briretec.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Space;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Lifecycle;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.scan.camera.CameraFunctionImpl;
import com.briretec.scan.camera.ICameraFunction;
import com.briretec.scan.engine.IScanEngineFunction;
import com.briretec.scan.engine.ScanEngineImpl;
import com.briretec.scan.sdk.R;
import com.briretec.scan.template.AHSurfaceHolderCallback;
import com.briretec.scan.template.AhBQCScanCallback;
import com.briretec.scan.template.MaScanCallbackWithDecodeInfoSupport;
import com.briretec.scan.template.ScanFunctionTemplate;
import com.briretec.scan.ui.PageUIBridge;
import com.briretec.scan.util.ScanMonitorUtil;
import com.briretec.scan.util.ScanPermissionTool;
import com.briretec.scan.widget.delegate.FunctionWidgetFacade;
import com.briretec.scan.widget.view.APTextureView;
import com.briretec.scan.widget.view.ScaleFinderView;
import com.briretec.scan.widget.view.ScanRayView;
import com.briretec.scan.widget.view.TorchView;
import com.alipay.mobile.bqcscanservice.BQCScanError;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.alipay.mobile.mascanengine.MultiMaScanResult;

import java.lang.reflect.Field;

public class BaseScanActivity extends AHBaseActivity implements ScanFunctionTemplate {

    private static final String TAG = "BASE_SCAN_ACTIVITY";

    /**
     * Set to this in onCreate; the anonymous listeners and callbacks use it as their activity
     * context.
     */
    protected BaseScanActivity                             mContext;

    /**
     * 扫码 相关逻辑实现
     */
    private IScanEngineFunction                             mScanEngineImpl;

    /**
     * surface创建 相关逻辑实现 预览等
     */
    private ICameraFunction                                 mCameraHandlerImpl;

    /**
     * surface wrapper
     */
    private View                                            mSurfaceView;

    /**
     * Constant false; it only appears in the initView log, which always reports a texture view.
     */
    private final boolean                                   ifGlOpen = false;

    /**
     * Lets onResume skip the first resume after creation, when the permission callback already
     * opens the camera.
     */
    private boolean                                         mOnResumeNeedOpenCamera = false;

    /**
     * 页面UI 相关
     */
    private PageUIBridge                                    mUIBridge;

    /**
     * 功能组件总控Facade 延迟创建
     */
    @Nullable
    private FunctionWidgetFacade                            mWidgetFacade;


    /**
     * True while an album picture is being decoded; the album button refuses to open the picker
     * again until the decode result clears it.
     */
    private boolean                                         mBitmapScanning = false;

    /**
     * 权限请求工具
     */
    private ScanPermissionTool                              mPermissionTool;


    private Lifecycle.State getPageState() {
        return this.getLifecycle().getCurrentState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mContext = this;

        this.mUIBridge = new PageUIBridge(this);

        setImmersiveStatusBar();

        // The engine must exist before initCameraHandler, which takes its camera handler, and
        // before initView and configAllView, which use it.
        initScanEngine(savedInstanceState);

        initCameraHandler();

        initView();

        // initView creates the facade only when the overlay layout inflated, so it can still be
        // null here.
        if (mWidgetFacade != null){
            mWidgetFacade.configAllView(((ScanEngineImpl)mScanEngineImpl));
        }

        mPermissionTool = new ScanPermissionTool();

        // 监听权限回调
        mPermissionTool.requestCameraPermission(mContext, new Runnable() {
            @Override
            public void run() {
                // Opening through handleCameraAction also enables decoding at the same time.
                handleCameraAction(true);
            }
        });

    }

    /**
     * Sets the content view, so it must run before initView looks up the stub and containers; the
     * status-bar Space is filled only when the bridge reports immersive mode.
     */
    private void setImmersiveStatusBar(){
        final boolean immersive = mUIBridge.immersiveStatusBar();

        // fix scan page UI style
        setContentView(R.layout.ah_scan_sdk_activity_scan_service_layout);

        if (immersive) {
            // 沉浸模式下需要state bar占位
            Space stateSpace = (Space) findViewById(R.id.scan_state_space);
            mUIBridge.placeholderStatusBar(stateSpace);
        }
    }

    /**
     * Builds the decoder and routes its outputs: decoded results go to notifyCallback, while the
     * proportion and average-gray readings go to the finder and torch views through the facade, if
     * one exists.
     */
    private void initScanEngine(Bundle savedInstanceState){
        // 初始化扫码引擎
        mScanEngineImpl = new ScanEngineImpl(mContext, savedInstanceState, false);

        // 注册扫码结果回调
        mScanEngineImpl.regScanEngine(new MaScanCallbackWithDecodeInfoSupport() {

            @Override
            public void onResultMa(MultiMaScanResult multiMaScanResult) {
                notifyCallback(multiMaScanResult);
            }

            @Override
            public void onGetMaProportion(float marpio) {
                if(mWidgetFacade != null){
                    mWidgetFacade.consumeMaProportionByScaleFinderView(marpio);
                }
            }

            @Override
            public void onGetAvgGray(int avgGray) {
                if(mWidgetFacade != null){
                    mWidgetFacade.consumeAvgGrayByScaleTorchView(avgGray);
                }
            }

        });
    }

    private void initCameraHandler(){
        // 初始化相机控制逻辑
        mCameraHandlerImpl = new CameraFunctionImpl(mContext, mScanEngineImpl.getCameraHandler());


        // 相机错误回调
        mCameraHandlerImpl.registerBQCScanCallback(new AhBQCScanCallback() {

            @Override
            public void onError(final BQCScanError bqcScanError) {
                // Errors that arrive after finishing has begun are dropped, so a closing page
                // shows no dialog and sends no failure report.
                if(isFinishing()){
                    return ;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure is reported at once as OPEN_CAMERA_FAIL, which
                        // BarcodeScanner also commits as a monitored failure; the page itself
                        // closes only when the dialog's OK button is pressed.
                        showAlertDialog(getString(R.string.ah_scan_sdk_camera_open_error));
                        notifyFail(BarcodeScanCallback.OPEN_CAMERA_FAIL, bqcScanError.msg);
                    }
                });
            }

            @Override
            @WorkerThread
            public void onParametersSetted(long surTimeUs) {

                // Only a texture-view preview attaches the display and opens the camera here; a
                // SurfaceView preview does this from its surfaceCreated callback in initView.
                if(mSurfaceView instanceof APTextureView){
                    mScanEngineImpl.setDisplay(mSurfaceView);
                    mCameraHandlerImpl.openCamera(mContext);
                }

            }

            @Override
            public void onPreviewFrameShow() {
                if(mWidgetFacade != null){
                    // 动画出现即是第一帧画面出来之时
                    mWidgetFacade.startScanRayViewAnimation();
                }

                // The scan region and the focus area are set only when the facade returns a custom
                // region; otherwise neither is changed.
                if(mWidgetFacade != null){
                    // 支持设置扫描区域的自定义扫码几何中区域大小
                    Rect scanRegion = mWidgetFacade.supportScanRegionArea(mScanEngineImpl.getScanEngine().getCamera(), mSurfaceView);
                    // 返回自定义区域
                    if(scanRegion != null){
                        mScanEngineImpl.getScanEngine().setScanRegion(scanRegion);
                        mScanEngineImpl.getScanEngine().setFocusArea(mWidgetFacade.supportFocusArea(mScanEngineImpl.getScanEngine().getCamera(), mSurfaceView));
                    }
                }
            }

            @MainThread
            @Override
            public void onSurfaceAvaliable() {
                // The surface is passed to the camera handler only while the page is resumed; in
                // any other lifecycle state this notice is ignored.
                if(getPageState() == Lifecycle.State.RESUMED){
                    mCameraHandlerImpl.onSurfaceViewAvailable();
                }

            }

        });
    }

    /**
     * Inflates the preview into the ViewStub and the overlay into self_content, then wires the
     * back and album buttons and creates the widget facade from the overlay's views.
     */
    private void initView(){

        ViewStub viewStub = (ViewStub) findViewById(R.id.scan_textureView);
        viewStub.setLayoutResource(R.layout.ah_scan_sdk_textureview);
        ScanMonitorUtil.log("initView", "ifGlOpen: "+String.valueOf(ifGlOpen), "use textureView");
        mSurfaceView = viewStub.inflate();
        // This branch runs only if the inflated preview is a SurfaceView.
        if(mSurfaceView instanceof SurfaceView){
            ((SurfaceView)mSurfaceView).getHolder().addCallback(new AHSurfaceHolderCallback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if(holder != null){
                        // The callback removes itself, so a recreated surface does not attach the
                        // display and open the camera a second time.
                        holder.removeCallback(this);
                        // set display
                        mScanEngineImpl.setDisplay(mSurfaceView);

                        // 直接初始化进行android摄像难的打开动作
                        // 因为相机Preview SurfaceHolder独立
                        handleCameraAction(true);
                    }

                }
            });
        }

        View selfStyleView = null;
        boolean ifUseSelfStyle = useSelfStyle();
        // The base class returns false and 0, so the default style layout is used unless a
        // subclass returns true and supplies its own layout id.
        final int selfLayoutId =  ifUseSelfStyle ? offerSelfLayoutId() : R.layout.ah_scan_sdk_def_scan_style_view;
        ScanMonitorUtil.log("initView", "useSelfStyle: "+String.valueOf(ifUseSelfStyle), "");
        // An inflation failure, such as a bad id from offerSelfLayoutId, is logged and leaves
        // selfStyleView null, so no buttons, facade or intent settings are applied.
        try {
            selfStyleView = LayoutInflater.from(mContext).inflate(selfLayoutId, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            ScanMonitorUtil.log("initView", "failed", "failed inflating scan page layout");
        }

        if (selfStyleView != null) {
            /**
             * extract seflStyle from custom layout
             */
            // 加到自定义样式
            ViewGroup customContent = (ViewGroup) findViewById(R.id.self_content);
            if (customContent != null){
                customContent.removeAllViews();
                customContent.addView(selfStyleView);
            }

            View backView = mUIBridge.findBackViewBySelfView(selfStyleView);
            if(backView != null){
                backView.setOnClickListener(mBackOnClickListener);
            }

            View selectPic = mUIBridge.findSelectPicViewBySelfView(selfStyleView);
            if(selectPic != null){
                selectPic.setOnClickListener(mAlbumOnClickListener);
            }

            // The scale finder view is looked up in the activity's own layout, while the ray and
            // torch views come from the overlay.
            ScaleFinderView scaleFinderView = mUIBridge.findScaleFinderViewBySelfView(findViewById(R.id.scale_finder_view));
            ScanRayView scanRayView = mUIBridge.findScanRayViewBySelfView(selfStyleView);
            TorchView torchView = mUIBridge.findTorchViewBySelfView(selfStyleView);

            // The intent defaults below match ScanConfig's builder: torch available and rect side
            // visible when the extras are missing, and both colors 0.
            if(mWidgetFacade == null){
                mWidgetFacade = new FunctionWidgetFacade(mContext, scaleFinderView, torchView, scanRayView);
            }
            // set torchView available from last activity's intent
            mWidgetFacade.setTorchViewAvailability(getIntent().getBooleanExtra(BarcodeScanner.KEY_TORCH_VIEW_AVAILABILITY, true));
            // set scan finder view all UI available from last activity's intent
            mWidgetFacade.setScaleFinderViewUI(
                    getIntent().getBooleanExtra(BarcodeScanner.KEY_RECT_SIDE_VISIBILITY, true),
                    getIntent().getIntExtra(BarcodeScanner.KEY_RECT_SIDE_COLOR, 0),
                    getIntent().getIntExtra(BarcodeScanner.KEY_SHADOW_COLOR, 0));

            // Subclass hook, called only after a successful overlay inflation and after the facade
            // has received the intent settings.
            initializeSelfData();
        }
    }

    /**
     * While a picture is being decoded, a tap only shows a wait toast; otherwise storage
     * permission is requested and the system picker opens with LOCAL_PICS_REQUEST.
     */
    protected final View.OnClickListener mAlbumOnClickListener = new View.OnClickListener() {

        private void gotoSystemAlbumPage(){
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            mContext.startActivityForResult(intent, LOCAL_PICS_REQUEST);

            ScanMonitorUtil.log("jump to album", "success", "");
        }

        @Override
        public void onClick(View view) {
            if(!mBitmapScanning){

                // 请求存储权限，用于拉起相册选择图片
                mPermissionTool.requestAlbumPermission(mContext, new Runnable() {
                    @Override
                    public void run() {
                        // A start failure, such as no activity able to handle the picker intent,
                        // becomes a toast and a log entry instead of a crash.
                        try {
                            gotoSystemAlbumPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            MessageUtils.showToast("相册无法打开");
                            ScanMonitorUtil.log("jump to album", "failed", "exception: "+e.getMessage());
                        }
                    }
                });
            } else {
                MessageUtils.showToast("识别中，请稍候");
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry a Uri are decoded, whatever the result code; a cancelled
        // pick returns null data and leaves the page open.
        if (requestCode == LOCAL_PICS_REQUEST && data != null && data.getData() != null) {
            handleAlbumPageBack(data);
        }
    }

    private void handleAlbumPageBack(Intent data){
        if(mScanEngineImpl != null){
            MessageUtils.showToast("识别中，请稍候");

            //扫描图片，接口提供了三个参数：
            // Activity mContext
            // Uri； path时使用为 data.getDataString();
            // callback
            mBitmapScanning = true;
            mScanEngineImpl.scanPic(mContext, data.getData(), new IScanEngineFunction.IScanPicResultBack() {
                @Override
                public void onResult(@Nullable MultiMaScanResult scanResults) {
                    // The flag is cleared first so the album can be reopened whatever the outcome;
                    // an empty result shows a dialog and keeps the page open rather than reporting
                    // NO_CONTENT.
                    mBitmapScanning = false;
                    if(scanResults == null || scanResults.maScanResults == null || scanResults.maScanResults.length <= 0){
                        showAlertText("照片中未识别到二维码");
                        ScanMonitorUtil.log("album page back", "failed", "no result recognized");
                        return ;
                    }

                    notifyCallback(scanResults);
                }
            });
        }
    }

    /**
     * Reports on the UI thread and then finishes the page, so a success ends the scan.
     */
    private void notifySuccess(final MaScanResult scanResult){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 通知实际调用方
                BarcodeScanner.getInstance().getScanCallback().scanResult(scanResult);

                finish();
            }
        });
    }

    /**
     * Unlike success, failure does not finish the page; it reports and shows a toast, and after a
     * camera error the dialog's OK button closes the page.
     */
    private void notifyFail(final int errorCode, final String errorMsg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 通知实际调用方
                BarcodeScanner.getInstance().getScanCallback().fail(errorCode, errorMsg);

                // The toast shows the same img_no_ma string whatever the error code is.
                toastFail();
            }
        });
    }

    /**
     * A null multi-result is reported as NO_CONTENT; otherwise the contained array decides the
     * outcome.
     */
    private void notifyCallback(MultiMaScanResult scanResults){
        if(scanResults == null){
            notifyFail(BarcodeScanCallback.NO_CONTENT, getResources().getString(R.string.ah_scan_sdk_img_no_ma));
            return ;
        }

        notifyCallback(scanResults.maScanResults);
    }

    /**
     * Only the first code is reported, so two codes in one picture yield maArr[0]; any Throwable
     * while choosing or posting becomes an UNKNOWN failure carrying the exception message.
     */
    private void notifyCallback(MaScanResult[] maArr){
        try {
            if(maArr == null || maArr.length == 0){
                notifyFail(BarcodeScanCallback.NO_CONTENT, getResources().getString(R.string.ah_scan_sdk_img_no_ma));
                return ;
            }

            notifySuccess(maArr[0]);

        } catch (Throwable e) {
            notifyFail(BarcodeScanCallback.UNKNOWN, e.getMessage());
        }
    }

    private void toastFail(){
        MessageUtils.showToast(getResources().getString(R.string.ah_scan_sdk_img_no_ma));
    }

    /**
     * Camera state and decoding are switched together, so decoding is enabled only while the
     * camera is open.
     */
    private void handleCameraAction(boolean ifOpen){
        if(ifOpen){
            mCameraHandlerImpl.openCamera(mContext);
        }
        else {
            mCameraHandlerImpl.closeCamera();
        }

        // set scanEngine enable
        mScanEngineImpl.setScanEnable(ifOpen);

    }

    @Override
    public void onResume() {
        super.onResume();

        // activity onResume 要根据宿主调用时序进行摄像头打开关闭处理
        if(mOnResumeNeedOpenCamera && mPermissionTool.checkCameraPermission(mContext)){
            handleCameraAction(true);

        }

        // Set after the check, so every resume after the first reopens the camera when permission
        // is held.
        mOnResumeNeedOpenCamera = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing on every pause releases the camera while another activity, such as the album
        // picker, is in front; onResume reopens it.
        handleCameraAction(false);
    }

    protected final View.OnClickListener mBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The cancel is reported after the default back handling starts finishing; if a result was
        // already forwarded, BarcodeScanner only logs this cancel.
        BarcodeScanner.getInstance().getScanCallback().fail(BarcodeScanCallback.CANCEL, getResources().getString(R.string.ah_scan_sdk_cancel));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // null the Toast to avoid leak
        setMessageToastToNull();
    }

    /**
     * Clears MessageUtils' static theToast through reflection; any failure, such as a missing
     * field, is printed and ignored.
     */
    private void setMessageToastToNull(){
        try {
            Field field = MessageUtils.class.getDeclaredField("theToast");
            field.setAccessible(true);
            field.set(MessageUtils.class, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code that onActivityResult matches to recognize the album picker's result.
     */
    protected static final int LOCAL_PICS_REQUEST = 0x666;

    /*********************************************************************************************
     *
     * 业务功能区
     *
     ********************************************************************************************/
    private void showAlertDialog(String msg){
        // OK finishes the page; this is how a camera-open error closes the scan.
        if(isFinishing()){
            return ;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(getString(R.string.ah_scan_sdk_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Returning true here, together with a layout id from offerSelfLayoutId, replaces the built-in
     * overlay.
     */
    @Override
    public boolean useSelfStyle() {
        return false;
    }

    @Override
    public int offerSelfLayoutId() {
        // Read only when useSelfStyle returns true.
        return 0;
    }

    /**
     * Called after the overlay is attached and the widget facade is created and configured from
     * the intent, so subclasses can bind their own views here.
     */
    @Override
    public void initializeSelfData() {
        // nothing
    }

    /**
     * Posts a dismissible dialog on the UI thread; it does not finish the page, so scanning can go
     * on after an empty album result.
     */
    private void showAlertText(final String alertText) {
        if(isFinishing()){
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(mContext, R.style.AHScanSDKMyAlertDialogStyle);
                builder.setMessage(alertText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).create().show();
            }
        });

    }

}
