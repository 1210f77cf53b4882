/*
 * Holds the integer ids and names of startup tasks and writes the cold-start and warm-start task
 * graphs into a Project.Builder supplied by the caller. The ids are the same constants TaskFactory
 * switches on to create each Task, so an id added to a graph needs a matching factory case or the
 * factory returns null for it. Cold start chains tasks with add and dependOn calls and includes
 * the Flutter task only when FlutterBridgeLoader reports it available. Warm start adds just the
 * home screen task. One shared instance is reached through getInstance.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Project;
import com.briretec.flutter.api.FlutterBridgeLoader;

public class TaskManager {

    /**
     * The ids are package-private; any two used as case labels in TaskFactory must differ, or that
     * switch fails to compile.
     */
    public static class TaskIds {
        static final int AliPrivacyInitTask = 41; // 初始化Ali privacy
        static final int CrashHandleTask = 54; // 自定义crash拦截
        static final int MtopInitTask = 27; // 初始化mtop
        static final int FlutterInitTask = 62;
        static final int WindVaneInitTask = 28; // 初始化WindVane
        static final int OrangeInitTask = 56; // 初始化Orange
        static final int UpdateTask = 55;
        static final int PrivacyPolicyTask = 31;
        static final int InitTMImageTask = 37;
        static final int LoginInitTask = 58;
        static final int DebugToolsInitTask = 42; // 初始化DebugTools
        static final int InitPushTask = 25; //初始化推送
        static final int ARouterTask = 6;
        static final int DXInitTask = 63; // 初始化DXEngine;
        static final int ActionBarLaunchTask = 57;
        static final int HomeScreenTask = 8; // 初始化主Screen
        static final int DoctorInfoCacheTask = 59;
        static final int DramelorTask = 60; // 初始化ZhyxhTask
        static final int PreloadTask = 61; // 初始化PreloadTask
        static final int SCAN_INIT = 49; // 初始化SCAN_INIT
        static final int TLogInitTask = 50; //初始化TlogInitTask
        static final int AdReasonTask = 64; //初始化AdReasonTask
    }

    public static class TaskNames {
        static final String AliPrivacyInitTask = "AliPrivacyInitTask";
        static final String CrashHandleTask = "CrashHandleTask";
        static final String MtopInitTask = "MtopInitTask";
        static final String WindVaneInitTask = "WindVaneInitTask";
        static final String OrangeInitTask = "OrangeInitTask";
        static final String UpdateTask = "UpdateTask";
        static final String PrivacyPolicyTask = "PrivacyPolicyTask";
        static final String InitTMImageTask = "InitTMImageTask";
        static final String LoginInitTask = "LoginInitTask";
        static final String InitPush = "InitPush";
        static final String DebugToolsInitTask = "DebugToolsInitTask";
        static final String ARouterTask = "ARouterTask";
        static final String DXInitTask = "DXInitTask";
        static final String ActionBarLaunchTask = "ActionBarLaunchTask";
        static final String FlutterTask = "FlutterTask";
        static final String FlutterInitTask = "FlutterInitTask";
        static final String DramelorTask = "DramelorTask";
        static final String HomeScreenTask = "HomeScreenTask";
        static final String DoctorInfoCacheTask = "DoctorInfoCacheTask";
        static final String PreloadTask = "PreloadTask";
        static final String ScanInitTask = "ScanInitTask";
        static final String TLogInitTask = "TLogInitTask";
        static final String AdReasonTask = "AdReasonTask";
    }

    /**
     * Each dependOn follows the add it belongs to, and every id it names was added earlier in the
     * chain. PrivacyPolicyTask is added first, ahead of barrier(). The extra true argument is
     * passed only for PrivacyPolicyTask, FlutterInitTask, HomeScreenTask and InitPushTask.
     */
    public void coldConfig(Project.Builder builder) {
        builder.add(TaskIds.PrivacyPolicyTask, true)
                .barrier()
                .add(TaskIds.ARouterTask)
                .add(TaskIds.TLogInitTask)
                .add(TaskIds.MtopInitTask)
                .add(TaskIds.WindVaneInitTask)
                .add(TaskIds.DoctorInfoCacheTask)
                .add(TaskIds.InitTMImageTask)
                .add(TaskIds.DramelorTask)
                .add(TaskIds.PreloadTask)
                .dependOn(TaskIds.MtopInitTask)
                .add(TaskIds.CrashHandleTask)
                .dependOn(TaskIds.TLogInitTask)
                .add(TaskIds.LoginInitTask)
                .dependOn(TaskIds.MtopInitTask)
                .add(TaskIds.WindVaneInitTask)
                .add(TaskIds.OrangeInitTask)
                .dependOn(TaskIds.MtopInitTask)
                .add(TaskIds.UpdateTask)
                .dependOn(TaskIds.MtopInitTask)
                .add(TaskIds.DXInitTask)
                .dependOn(TaskIds.MtopInitTask)
                .add(TaskIds.ActionBarLaunchTask);
        // Builds without Flutter never add this id, so TaskFactory is never asked for it; when it
        // is added, its only listed dependency is ARouterTask.
        if (FlutterBridgeLoader.isFlutterAvailable()) {
            builder.add(TaskIds.FlutterInitTask, true)
                    .dependOn(TaskIds.ARouterTask);
        }
        // HomeScreenTask lists five earlier tasks as dependencies. The scan, debug tools, push and
        // ad reason tasks each list HomeScreenTask, so they form the tail of the cold graph.
        builder.add(TaskIds.HomeScreenTask, true)
                .dependOn(TaskIds.ARouterTask, TaskIds.MtopInitTask, TaskIds.LoginInitTask, TaskIds.ActionBarLaunchTask, TaskIds.DoctorInfoCacheTask)
                .add(TaskIds.SCAN_INIT)
                .dependOn(TaskIds.HomeScreenTask)
                .add(TaskIds.DebugToolsInitTask)
                .dependOn(TaskIds.HomeScreenTask)
                .add(TaskIds.InitPushTask, true)
                .dependOn(TaskIds.HomeScreenTask)
                .add(TaskIds.AdReasonTask)
                .dependOn(TaskIds.HomeScreenTask);
    }

    /**
     * Warm start adds only HomeScreenTask and lists no dependencies, so none of the tasks it
     * depends on in the cold graph are added here.
     */
    public void warmConfig(Project.Builder builder) {
        builder.add(TaskIds.HomeScreenTask, true);
    }

    /**
     * The JVM initialises Holder's static field when Holder is first used, which is the first call
     * here, so the instance is created lazily and only once.
     */
    public static TaskManager getInstance() {
        return Holder.INSTANCE;
    }

    public static class Holder {
        private static final TaskManager INSTANCE = new TaskManager();

        private Holder() {
        }
    }

}
