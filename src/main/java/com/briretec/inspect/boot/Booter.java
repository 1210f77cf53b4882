/*
 * Runs one boot project at a time and tells listeners when it ends. normalBoot picks a boot type
 * from the cold flag and whether an intent was passed, then startBootProject builds a Project from
 * TaskManager's cold or warm configuration, registers a listener and starts it. When the project
 * reports it is finished, realFinished calls every registered boot-finish listener once and clears
 * them, and posts a reset of the shared static state so a later normalBoot can start again.
 * setColdBoot must be called before normalBoot for the cold configuration and COLD types to be
 * chosen.
 */
package com.briretec.inspect.boot;

import android.content.Intent;

import com.briretec.boottask.BootLogger;
import com.briretec.boottask.Project;
import com.briretec.boottask.boot.BootType;
import com.briretec.inspect.task.TaskFactory;
import com.briretec.inspect.task.TaskManager;
import com.taobao.diandian.util.AHLog;
import com.uc.util.base.thread.ThreadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Booter {
    private static final String TAG                      = "Booter";
    private static BootType sCurrentBootType;
    private static boolean sIsColdBoot;
    private static Project mCurrentProject;
    private static Project.ProjectListener mCurrentListener;

    /**
     * Listeners are held only until a boot finishes and are then dropped, so one added afterwards
     * waits for the next boot.
     */
    private static List<BootListener> sBootFinishListeners = new ArrayList<>();

    /**
     * 添加初始化完成监听器
     */
    public static void addBootFinishListener(BootListener listener) {
        // Adding a listener that is already present does nothing, so it is called at most once per
        // finish.
        if (!sBootFinishListeners.contains(listener)) {
            sBootFinishListeners.add(listener);
        }
    }

    /**
     * Null before the first normalBoot and again once the reset posted by realFinished has run.
     */
    public static BootType getBootType() {
        return sCurrentBootType;
    }

    /**
     * 是否是冷启动
     * @return
     *      true：冷启动；
     *      false：否；
     */
    public static boolean isColdBoot() {
        return sIsColdBoot;
    }

    /**
     * 是否是正常启动
     */
    public static boolean isNormalBoot() {
        // True only for the two types chosen when normalBoot received no intent.
        if (sCurrentBootType == BootType.COLD_NORMAL
            || sCurrentBootType == BootType.WARM_NORMAL) {
            return true;
        }

        return false;
    }

    public static void normalBoot() {
        // A null intent selects COLD_NORMAL or WARM_NORMAL.
        normalBoot(null);
    }

    // 真正的初始化结束
    private static void realFinished() {
        // The reset is posted through ThreadManager rather than run inline; it also clears the
        // cold flag, so the next boot is warm unless setColdBoot is called again.
        ThreadManager.post(2, new Runnable() {
            @Override
            public void run() {
                mCurrentProject.unRegisterProjectListener(mCurrentListener);
                mCurrentListener = null;
                sIsColdBoot = false;
                mCurrentProject = null;
                sCurrentBootType = null;
            }
        });
        BootLogger.i(TAG, "onBootFinished start: ");
        if (!sBootFinishListeners.isEmpty()) {
            Iterator<BootListener> listenerIterator = sBootFinishListeners.iterator();
            while (listenerIterator.hasNext()) {
                listenerIterator.next().onBootFinished();
            }
            // Clearing makes each listener one-shot.
            sBootFinishListeners.clear();
        }
        BootLogger.i(TAG, "onBootFinished end: ");
    }

    /**
     * 删除初始化完成监听器
     */
    public static void removeBootFinishListener(BootListener listener) {
        if (sBootFinishListeners.contains(listener)) {
            sBootFinishListeners.remove(listener);
        }
    }

    /**
     * 标记为冷启动
     */
    public static void setColdBoot() {
        sIsColdBoot = true;
    }

    private static void startBootProject() {
        Project.Builder builder = Project.createBuilder(new TaskFactory(), new BootStatCallback());

        BootLogger.i(TAG, "startBootProject sIsColdBoot: " + sIsColdBoot);
        // The cold flag, not the boot type, decides which TaskManager configuration fills the
        // builder.
        if (sIsColdBoot) {
            TaskManager.getInstance().coldConfig(builder);
        } else {
            TaskManager.getInstance().warmConfig(builder);
        }

        mCurrentProject = builder.finish();

        // The tag is the enum constant's name, for example "WARM_THIRD".
        mCurrentProject.setProjectTagName(sCurrentBootType.name());

        // The listener is registered before start() so it is already in place when the project
        // begins.
        mCurrentProject.registerProjectListener(mCurrentListener);
        BootLogger.i(TAG, "boot start Project");
        mCurrentProject.start();
        BootLogger.i(TAG, "boot end");
    }

    private static BootType getBootType(Intent intent) {
        if (sIsColdBoot) {
            // Example: cold flag set and an intent passed gives COLD_THIRD; cold flag unset and no
            // intent gives WARM_NORMAL.
            return intent == null ? BootType.COLD_NORMAL : BootType.COLD_THIRD;
        }
        return intent == null ? BootType.WARM_NORMAL : BootType.WARM_THIRD;
    }

    /**
     * 正常启动入口
     * 设置完bootType后，就开始启动
     */
    public static void normalBoot(Intent intent) {

        // 已经在启动中则不再重复启动
        if (mCurrentProject != null) {
            // mCurrentProject stays set until the posted reset runs, so calls made during a boot
            // or just after it finishes return here.
            return;
        }

        // A new listener is made for each boot and kept in a static field so realFinished can
        // unregister it.
        mCurrentListener = new Project.ProjectListener() {
            /**
             * 这里是真正的任务结束回调
             * @param project
             */
            @Override
            public void onProjectFinish(Project project) {
                AHLog.Logi(TAG, "onProjectFinish");
                realFinished();
            }

            @Override
            public void onProjectStart(Project project) {
                AHLog.Logi(TAG, "onProjectStart");
            }
        };

        // Must be set before startBootProject, which reads its name for the project tag.
        sCurrentBootType = getBootType(intent);
        BootLogger.i(TAG, "normalBoot with bootyType: " + sCurrentBootType.name());
        startBootProject();
    }

    /**
     * 启动完成后的监听器
     */
    public interface BootListener {
        void onBootFinished();
    }

    public static class BootFinishEvent {
    }

}
