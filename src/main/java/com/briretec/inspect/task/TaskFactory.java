/*
 * Turns a task id from TaskManager.TaskIds into a new startup Task for the boot framework that
 * calls getTask. Most ids map straight to a task class. The Flutter id instead gets a provider
 * from FlutterBridgeLoader, installs app-state and tracking callbacks backed by AppConfig,
 * AppGlobals and TrackUtilsKt, initialises the provider with the application and asks it to build
 * the task. Every non-null task then receives the application from GlobalConfig before it is
 * returned. Ids without a case, or a Flutter path that yields nothing usable, return null.
 */
package com.briretec.inspect.task;

import android.app.Activity;

import com.briretec.boottask.ITaskFactory;
import com.briretec.boottask.Task;
import com.briretec.flutter.api.AppStateProvider;
import com.briretec.flutter.api.FlutterBridgeLoader;
import com.briretec.flutter.api.FlutterBridgeProvider;
import com.briretec.flutter.api.TrackProvider;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.task.TaskManager.TaskIds;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.llm.assistant.main.utils.TrackUtilsKt;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;

import java.util.HashMap;
import java.util.Map;

public class TaskFactory implements ITaskFactory {

    private static final String TAG = "TaskFactory";

    @Override
    public Task getTask(final int taskId) {

        Task task = null;
        switch (taskId) {
            case TaskIds.ActionBarLaunchTask:
                task = new ActionBarLaunchTask(taskId);
                break;
            case TaskIds.AdReasonTask:
                task = new AdReasonTask(taskId);
                break;
            case TaskIds.ARouterTask:
                task = new ARouterTask(taskId);
                break;
            case TaskIds.CrashHandleTask:
                task = new CrashHandleTask(taskId);
                break;
            // The DebugToolsInitTask id is served by DebugToolsConfigTask, so the id name and the
            // class name differ here.
            case TaskIds.DebugToolsInitTask:
                task = new DebugToolsConfigTask(taskId);
                break;
            case TaskIds.DoctorInfoCacheTask:
                task = new DoctorInfoCacheTask(taskId);
                break;
            case TaskIds.DXInitTask:
                task = new DXInitTask(taskId);
                break;
            case TaskIds.FlutterInitTask: {
                // 通过 FlutterBridgeLoader 加载；get() 为空时跳过。
                FlutterBridgeProvider provider = FlutterBridgeLoader.get();
                // A missing provider leaves task null, so getTask returns null for this id;
                // TaskManager adds this id only when FlutterBridgeLoader.isFlutterAvailable() is
                // true.
                if (provider == null) {
                    AHLog.Logd(TAG, "Flutter not available, skip FlutterInitTask");
                    break;
                }
                // Wire up App-side providers before createInitTask
                provider.setAppStateProvider(new AppStateProvider() {
                    @Override
                    public String getBizEnv() {
                        return AppConfig.getBizEnv();
                    }

                    @Override
                    public Activity getForegroundActivity() {
                        return AppGlobals.INSTANCE.getForegroundActivity();
                    }

                    @Override
                    public boolean isAppForeground() {
                        return AppGlobals.INSTANCE.isAppForeground();
                    }
                });
                // Each of the four tracking calls is forwarded, with its arguments in the same
                // order, to the TrackUtilsKt function of the same name.
                provider.setTrackProvider(new TrackProvider() {
                    @Override
                    public void trackCustom(String page, String arg1,
                            String arg2, String arg3, Map<String, String> params) {
                        // The params map is copied into a new HashMap, so later changes by the
                        // caller do not reach the tracker. A null map is passed on as null. The
                        // other three track methods follow the same rule.
                        TrackUtilsKt.trackCustom(page, arg1, arg2, arg3,
                                params != null ? new HashMap<>(params) : null);
                    }

                    @Override
                    public void trackClicked(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> params) {
                        TrackUtilsKt.trackClicked(page, arg1, arg2, arg3, spm,params != null ? new HashMap<>(params) : null);
                    }

                    @Override
                    public void trackPageAppear(String page, String arg1, String arg2, String arg3, Map<String, String> params) {
                        TrackUtilsKt.trackPageAppear(page, arg1, arg2, arg3 , params != null ? new HashMap<>(params) : null);
                    }

                    @Override
                    public void trackExposure(String page, String arg1, String arg2, String arg3, String spm, Map<String, String> params) {
                        TrackUtilsKt.trackExposure(page, arg1, arg2, arg3, spm , params != null ? new HashMap<>(params) : null);
                    }
                });
                // init gets the application from GlobalConfig, the same source the factory later
                // uses for setApplication on the returned task.
                provider.init(GlobalConfig.getApplication());
                // createInitTask is typed as Object, so its result is checked; anything that is
                // not a Task, null included, is logged with its class name or "null" and leaves
                // task null.
                Object created = provider.createInitTask(taskId);
                if (created instanceof Task) {
                    task = (Task) created;
                } else {
                    AHLog.Loge(TAG, "createInitTask returned unexpected type: "
                            + (created != null ? created.getClass().getName() : "null"));
                }
                break;
            }
            case TaskIds.HomeScreenTask:
                task = new HomeScreenTask(taskId);
                break;
            case TaskIds.InitPushTask:
                task = new InitPushTask(taskId);
                break;
            case TaskIds.InitTMImageTask:
                task = new InitTMImageTask(taskId);
                break;
            case TaskIds.LoginInitTask:
                task = new LoginInitTask(taskId);
                break;
            case TaskIds.MtopInitTask:
                task = new MtopInitTask(taskId);
                break;
            case TaskIds.OrangeInitTask:
                task = new OrangeInitTask(taskId);
                break;
            case TaskIds.PrivacyPolicyTask:
                task = new PrivacyPolicyTask(taskId);
                break;
            case TaskIds.UpdateTask:
                task = new UpdateTask(taskId);
                break;
            case TaskIds.SCAN_INIT:
                task = new ScanInitTask(taskId);
                break;
            case TaskIds.TLogInitTask:
                task = new TLogInitTask(taskId);
                break;
            // The PreloadTask id is served by the class PreLoadTask, spelled with a capital L.
            case TaskIds.PreloadTask:
                task = new PreLoadTask(taskId);
                break;
            case TaskIds.WindVaneInitTask:
                task = new WindVaneInitTask(taskId);
                break;
            case TaskIds.DramelorTask:
                task = new DramelorTask(taskId);
                break;
            // Ids with no case, for example AliPrivacyInitTask, fall through here and getTask
            // returns null.
            default:
                break;
        }

        // WindVaneInitTask reads the application back through getApplication() in run, so each
        // task built here gets it before it is returned, including the one from the Flutter
        // provider.
        if (null != task) {
            task.setApplication(GlobalConfig.getApplication());
        }
        return task;
    }
}
