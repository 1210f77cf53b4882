/*
 * Sets up the in-app debug tools during startup and supplies their menu entries and
 * device-information rows. When the boot task runs, it builds a DebugConfig that carries a
 * DebugToolsProvider, hands it to the DebugTools singleton, opens the floating window and, for
 * qualifying builds, posts the notification entry. The provider returns ordered lists of labelled
 * click handlers, each delegating to a static helper that opens a route, activity or dialog, or
 * flips an ASR debug setting. Barcode scanning first requests the camera permission and only then
 * starts the scanner.
 */
package com.briretec.inspect.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.analytics.core.SimpleVariables;
import com.alibaba.wireless.security.aopsdk.replace.android.content.ContentResolver;
import com.briretec.ahpermission.AhPermissionUtil;
import com.briretec.boottask.Task;
import com.briretec.client.global.PageStack;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.client.uitils.ThreadManager;
import com.briretec.debug_tools.DebugConfig;
import com.briretec.debug_tools.DebugTools;
import com.briretec.debug_tools.bean.DebugItemBean;
import com.briretec.debug_tools.bean.DeviceInfoBean;
import com.briretec.debug_tools.provider.IDebugToolsProvider;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.debug.FlutterRouteListActivity;
import com.briretec.inspect.debug.WebViewDebugHeaderDialog;
import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.component.ImageBrowserActivity;
import com.briretec.llm.assistant.component.ImageSelectActivity;
import com.briretec.llm.assistant.component.InputCenterDialog;
import com.briretec.llm.assistant.main.asr.AsrDebugConfig;
import com.briretec.llm.assistant.main.asr.AsrEngineFactory;
import com.briretec.llm.assistant.main.asr.FunAsrManager;
import com.briretec.llm.assistant.main.asr.VolcengineAsrManager;
import com.briretec.llm.assistant.main.knowledge.view.FolderSelectBottomDialog;
import com.briretec.router.core.AHRouter;
import com.briretec.scan.BarcodeScanCallback;
import com.briretec.scan.BarcodeScanner;
import com.briretec.scan.ScanConfig;
import com.alipay.mobile.mascanengine.MaScanResult;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.AHDeviceInfoUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.login.LoginAutoImpl;
import com.ut.device.UTDevice;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import me.ele.uetool.UETool;
import lombok.SneakyThrows;

/**
 * Boot task whose run method performs the whole debug-tools setup in one pass.
 */
public class DebugToolsConfigTask extends Task {

    private static final String TAG = "DebugToolsConfigTask";

    public DebugToolsConfigTask(int type) {
        super(type, "DebugToolsInitTask");
    }

    @Override
    public void run() {
        // The provider instance is the only source of custom menu items and device-info rows; the
        // environment list comes from the array resource.
        DebugConfig config = new DebugConfig.Builder()
                .setBizEnvRes(R.array.evn_array)
                .showSecureEnvSet(true)
                .showUpaasSet(true)
                .setDebugToolsProvider(new DebugToolsProvider())
                .build();
        // The config is handed over before the float window is created, so the window can use it.
        DebugTools.getInstance().initConfig(config);
        DebugTools.getInstance().initFloatWindow(PageStack.getInstance().getDeep());
        // The notification entry appears only for debug builds or when the app subversion equals
        // this exact literal; other release builds get the float window alone.
        if (GlobalConfig.isDebug() || "alihbata".equals(GlobalConfig.getAppSubversion())) {
            DebugTools.getInstance().showNotifyEnter();
        }
    }

    /**
     * Builds fresh lists on every call, so each entry reflects current state such as the login
     * user id at that moment.
     */
    public static class DebugToolsProvider implements IDebugToolsProvider {


        @Override
        public List<DebugItemBean> configDebugItems() {
            // Entries are appended in a fixed order, and the returned list keeps that order.
            List<DebugItemBean> debugItemBeans = new ArrayList<>();
            debugItemBeans.add(new DebugItemBean("扫码", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugToolsConfigTask.scan(view.getContext());
                }
            }));
            debugItemBeans.add(new DebugItemBean("flutter调试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AHRouter.open(view.getContext(), "alidoctor://page.alidoctor/flutter/demo/platform");
                }
            }));
            debugItemBeans.add(new DebugItemBean("markdown测试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AHRouter.open(view.getContext(), "/test/markdown");
                }
            }));
            // The only label read from a string resource; every other label is a literal.
            debugItemBeans.add(new DebugItemBean(GlobalConfig.getApplication().getString(R.string.webview_debug_header_menu), v -> {
                showWebViewHeaderDialog(v);
            }));
            debugItemBeans.add(new DebugItemBean("浮窗webview", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The web-dialog route reads its target page from the "url" parameter.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("url", "https://m.taobao.com");
                    AHRouter.open(view.getContext(), "/unified/web_dialog", params);
                }
            }));
            debugItemBeans.add(new DebugItemBean("DxDemo", v -> openDxDemo(v)));
            debugItemBeans.add(new DebugItemBean("Flutter路由清单", v -> openFlutterRouteList(v)));
            debugItemBeans.add(new DebugItemBean("图片预览2", v -> showImageBrowser(v)));
            debugItemBeans.add(new DebugItemBean("UI标准化组件", v -> openAicThemeSimple(v)));

            // the media query runs in the background, the picker is opened afterwards
            debugItemBeans.add(new DebugItemBean("预览相册", v -> ThreadManager.execute(() -> pickGalleryImages(v))));
            debugItemBeans.add(new DebugItemBean("相册选择", v -> ThreadManager.execute(() -> pickGalleryForMulti(v))));
            debugItemBeans.add(new DebugItemBean("输入弹窗", v -> showKnowledgeBaseDialog(v)));
            debugItemBeans.add(new DebugItemBean("UETool 视图检查", v -> showUETool(v)));
            debugItemBeans.add(new DebugItemBean("文件夹选择", v -> showFolderSelectDialog(v)));
            // openAsrFileDemo is static, so the qualifier does not tie the call to this provider
            // instance.
            debugItemBeans.add(new DebugItemBean("本地音频 ASR Demo", v -> DebugToolsProvider.this.openAsrFileDemo(v)));
            debugItemBeans.add(new DebugItemBean("阿里云ASR", v -> useFunAsrEngine(v)));
            debugItemBeans.add(new DebugItemBean("火山引擎ASR", v -> useVolcengineEngine(v)));
            // Drops the local engine override so the engine is again chosen by AsrEngineFactory.
            debugItemBeans.add(new DebugItemBean("ASR: 使用远程配置", v -> clearEngineOverride(v)));
            debugItemBeans.add(new DebugItemBean("ASR: 热词表", v -> toggleHotwordVocabulary(v)));
            return debugItemBeans;
        }

        @Override
        public List<DeviceInfoBean> configDeviceInfoItems() {
            // Each row pairs a label with a value read at call time; values depend on the login
            // state and device identifiers when the list is built.
            List<DeviceInfoBean> deviceInfoBeans = new ArrayList<>();
            deviceInfoBeans.add(new DeviceInfoBean("version 版本号", AppConfig.getAppVersion()));
            deviceInfoBeans.add(new DeviceInfoBean("sub version 子版本号", AppConfig.getSubVersion()));
            deviceInfoBeans.add(new DeviceInfoBean("ttid", AppConfig.getTtid()));
            deviceInfoBeans.add(new DeviceInfoBean("utdid", UTDevice.getUtdid(GlobalConfig.getApplication())));
            deviceInfoBeans.add(new DeviceInfoBean("UserId", LoginAutoImpl.getInstance().getUserId()));
            deviceInfoBeans.add(new DeviceInfoBean("Sid", LoginAutoImpl.getInstance().getSid()));
            deviceInfoBeans.add(new DeviceInfoBean("BUILD_SEQUENCE", GlobalConfig.getBuildSequence()));
            deviceInfoBeans.add(new DeviceInfoBean("AndroidId", AHDeviceInfoUtils.getAndroidId()));
            deviceInfoBeans.add(new DeviceInfoBean("OAID", SimpleVariables.getInstance().getOaid()));
            deviceInfoBeans.add(new DeviceInfoBean("包体类型（32位 Or 64位）：", GlobalConfig.getApkAbiTypeStr()));
            return deviceInfoBeans;
        }

        /**
         * Shows the dialog on the top activity from PageStack, not on the clicked view's context.
         */
        private static void showWebViewHeaderDialog(View v) {
            WebViewDebugHeaderDialog.show(PageStack.getInstance().getTopActivity());
        }

        private static void openDxDemo(View v) {
            AHRouter.open(v.getContext(), "/main/dx_demo");
        }

        private static void openFlutterRouteList(View v) {
            v.getContext().startActivity(new Intent(v.getContext(), FlutterRouteListActivity.class));
        }

        /**
         * The browser opens at index 0; the first two entries are the same address, so paging from
         * the first to the second shows the same image.
         */
        private static void showImageBrowser(View v) {
            String[] data = new String[]{
                    "https://gw.alicdn.com/imgextra/i1/O1CN01c0bMTZ1GCtc1EynCE_!!6000000000587-2-tps-496-1116.png",
                    "https://gw.alicdn.com/imgextra/i1/O1CN01c0bMTZ1GCtc1EynCE_!!6000000000587-2-tps-496-1116.png",
                    "https://gw.alicdn.com/imgextra/i1/O1CN01h7Kjsm29zGILhuzdf_!!6000000008138-2-tps-494-1092.png"
            };
            ImageBrowserActivity.start(PageStack.getInstance().getTopActivity(), data, 0, v);
        }

        private static void openAicThemeSimple(View v) {
            AHRouter.open(v.getContext(), "/main/aic_theme_simple");
        }

        /**
         * Runs on a background thread: it reads the gallery paths there, then hands the list to
         * ThreadManager.post so the picker is started outside the query thread.
         */
        private static void pickGalleryImages(View v) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            List<String> list = getPath(v.getContext(), uri);
            ThreadManager.post(2, () -> selectImagesWithList(list, v));
        }

        private static void selectImagesWithList(List<String> list, View v) {
            // Differs from selectImagesMulti only in the sixth argument, 0 here and 10 there.
            ImageSelectActivity.start(PageStack.getInstance().getTopActivity(), list, 0, new ArrayList<>(), 1, 0, v);
        }

        private static void pickGalleryForMulti(View v) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            List<String> list = getPath(v.getContext(), uri);
            ThreadManager.post(2, () -> selectImagesMulti(list, v));
        }

        private static void selectImagesMulti(List<String> list, View v) {
            ImageSelectActivity.start(PageStack.getInstance().getTopActivity(), list, 0, new ArrayList<>(), 1, 10, v);
        }

        @SneakyThrows
        private static List<String> getPath(Context context, Uri uri) {
            List<String> list = new ArrayList<>();
            // The selection matches either MIME type, and its two placeholders are bound in order
            // to image/jpeg and image/png.
            Cursor resolverCuror = ContentResolver.query(context.getContentResolver(), uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
            // Rows with an empty DATA path are skipped, as are paths without a parent, for example
            // "a.jpg" is dropped while "/sdcard/DCIM/a.jpg" is kept; with no matching rows the
            // list is empty.
            while (resolverCuror.moveToNext()) {
                String filePath = resolverCuror.getString(resolverCuror.getColumnIndex(MediaStore.Images.Media.DATA));
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    File folder = file.getParentFile();
                    if (folder == null) {
                        continue;
                    }
                    list.add(filePath);
                }
            }
            // The cursor is closed only after the loop finishes normally.
            resolverCuror.close();
            return list;
        }

        /**
         * The top activity must be a FragmentActivity, or the cast throws ClassCastException.
         */
        private static void showKnowledgeBaseDialog(View v) {
            FragmentActivity activity = (FragmentActivity) PageStack.getInstance().getTopActivity();
            // The arguments are title, hint, initial text, a limit of 20, a notice line, and the
            // confirm and cancel labels; the result goes to inputDialogResult.
            new InputCenterDialog(
                    "新建知识库", "请输入知识库名称", "",
                    20, "* 知识库名称只能包含中文，数字，英文", "确认", "取消",
                    activity.getSupportFragmentManager()
            )
                    .setSureMethod(DebugToolsProvider::inputDialogResult)
                    .show();
        }

        /**
         * Matches the Kotlin callback shape: it shows the entered text, dismisses the dialog when
         * one is passed, and returns null as the Unit result.
         */
        private static Unit inputDialogResult(String result, Dialog dialog) {
            MessageUtils.showToast("输入内容：" + result);
            if (dialog != null) {
                dialog.dismiss();
            }
            return null;
        }

        /**
         * Looks up the static showUETMenu by reflection and invokes it with a null receiver; any
         * failure, such as a missing method or an exception thrown inside it, ends in a toast
         * instead of a crash.
         */
        private static void showUETool(View v) {
            try {
                Class<?> clazz = UETool.class;
                Method method = clazz.getMethod("showUETMenu");
                method.invoke(null);
            } catch (Exception e) {
                MessageUtils.showToast("UETool 仅 debug 包可用");
            }
        }

        private static void showFolderSelectDialog(View v) {
            // Needs a FragmentActivity on top, for the same reason as showKnowledgeBaseDialog.
            FragmentActivity activity = (FragmentActivity) PageStack.getInstance().getTopActivity();
            FolderSelectBottomDialog dialog = new FolderSelectBottomDialog(
                    activity,
                    FolderSelectBottomDialog.DialogType.TYPE_JOIN,
                    0L,
                    "test_doc_id",
                    "",
                    "",
                    activity.getSupportFragmentManager(),
                   "",
                   ""
            );
            dialog.show();
        }

        private static void openAsrFileDemo(View v) {
            AHRouter.open(v.getContext(), "/main/asr_file_demo");
        }

        private static void useFunAsrEngine(View v) {
            // Only records the override on the AsrDebugConfig singleton; as the toast says, the
            // engine changes when the conversation is entered again.
            AsrDebugConfig.INSTANCE.setOverrideEngineType(AsrEngineFactory.EngineType.FUN_ASR);
            MessageUtils.showToast("已切换到 FunASR，重新进入对话生效");
        }

        private static void useVolcengineEngine(View v) {
            AsrDebugConfig.INSTANCE.setOverrideEngineType(AsrEngineFactory.EngineType.VOLCENGINE);
            MessageUtils.showToast("已切换到火山引擎，重新进入对话生效");
        }

        private static void clearEngineOverride(View v) {
            // Passing null removes the override, and the toast reports the type the factory
            // resolves once it is cleared.
            AsrDebugConfig.INSTANCE.setOverrideEngineType(null);
            MessageUtils.showToast("已清除本地覆盖，当前引擎: " + AsrEngineFactory.INSTANCE.resolveEngineType().name());
        }

        /**
         * Reads only the FunAsr flag and writes its negation to both managers, so afterwards they
         * always agree; for example FunAsr on and Volcengine off both become off.
         */
        private static void toggleHotwordVocabulary(View v) {
            boolean enabled = FunAsrManager.Companion.getVocabularyEnabled();
            FunAsrManager.Companion.setVocabularyEnabled(!enabled);
            VolcengineAsrManager.Companion.setBoostingTableEnabled(!enabled);
            MessageUtils.showToast("ASR 热词表: " + (!enabled ? "已开启" : "已关闭"));
        }
    }

    /**
     * Logs a warning and tells the user to enable the camera permission in settings.
     */
    private static void showCameraDeniedToast() {
        AHLog.Logw("ParserHelper", "Manifest.permission.CAMERA denied");
        MessageUtils.showToast("请到设置中开启氢离子的摄像头权限");
    }

    /**
     * Starts scanning with a fixed page class name; scanResult and fail handle the outcome.
     */
    private static void startBarcodeScan(Context context) {
        ScanConfig config = new ScanConfig.ConfigBuilder()
                .setPageClassName("def_Activity")
                .build();
        BarcodeScanner.getInstance().startScan(context, config, new BarcodeScanCallback() {
            @Override
            public void scanResult(MaScanResult result) {
                // A null result or empty text counts as an unreadable code.
                if (result == null || TextUtils.isEmpty(result.text)) {
                    MessageUtils.showToast("无法识别的二维码");
                    return;
                }
                // Text starting with "alidoctor" or "http" (which covers https) is opened as a
                // route with the application context; any other text is only shown.
                if (result.text.startsWith("alidoctor") || result.text.startsWith("http")) {
                    AHRouter.open(GlobalConfig.getApplication(), result.text);
                } else {
                    MessageUtils.showToast(result.text);
                }

            }

            @Override
            public void fail(int error, String msg) {
                // Failures show only the scanner's message; the error code is not used.
                MessageUtils.showToast(msg);
            }
        });
    }

    /**
     * Entry point of the scan menu item: it asks for the camera permission, and scanning starts
     * only in the granted branch.
     */
    private static void scan(final Context context) {

        AhPermissionUtil.buildPermissionTask(context,
                        new String[]{"android.permission.CAMERA"})
                .setTaskOnPermissionDenied(() -> {
                    showCameraDeniedToast();
                })
                .setTaskOnPermissionGranted(() -> {
                    startBarcodeScan(context);
                })
                .execute();
    }
}
