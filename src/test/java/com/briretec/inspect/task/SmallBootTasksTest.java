/*
 * Runs small boot tasks one at a time and checks the one piece of global state each sets: the
 * permission descriptions, the action bar factory, the default uncaught-exception handler and the
 * cached doctor profile. The last test calls MtopHeaderProvider directly with a null request. It
 * does so first in the release environment and then in "pre_dev". A finally block restores
 * "release", so later tests start from the default environment.
 */
package com.briretec.inspect.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.briretec.ahpermission.security.util.AhPermissionSecurityDescProvider;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.crashrecovery.CrashHandler;
import com.briretec.inspect.mtop.MtopHeaderProvider;
import com.taobao.selvodor.actiobar.AiChatActionBar;
import com.taobao.selvodor.config.ConfigFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The boot tasks that set one thing up each, and the gateway header provider of the mtop task. */
@RunWith(RobolectricTestRunner.class)
public class SmallBootTasksTest {

    @Test
    public void tasksRegisterPermissionTextsActionBarAndCrashHandler() {
        Application app = RuntimeEnvironment.getApplication();
        // the application's start marked this as the main process
        assertTrue(com.briretec.inspect.runtime.RuntimeSettings.sIsMainProcess);
        // The scan task fills in the texts shown when asking for the camera and microphone
        // permissions; the test checks one title and one piece of content.
        new ScanInitTask(1).run();
        assertEquals("相机访问权限", AhPermissionSecurityDescProvider.getSecurityDesc(Manifest.permission.CAMERA).title);
        assertTrue(AhPermissionSecurityDescProvider.getSecurityDesc(Manifest.permission.RECORD_AUDIO).content.contains("语音输入"));

        new ActionBarLaunchTask(2).run();
        assertTrue(ConfigFactory.getInstance().getActionBarFactory().createActionBar(app) instanceof AiChatActionBar);

        CrashHandleTask crash = new CrashHandleTask(3);
        // The crash task is given the application before run; afterwards the process-wide default
        // handler is a CrashHandler.
        crash.setApplication(app);
        crash.run();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void doctorCacheTaskLoadsTheStoredProfile() {
        // Seeds the profile under the same file and key the cache task reads; commit writes it
        // synchronously, so the value is there before the task runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("doctor_info_pref_file", Context.MODE_PRIVATE).edit()
                .putString("doctor_info_pref_key", "{\"userNick\":\"local_doctor\"}").commit();
        new DoctorInfoCacheTask(4).run();
        assertEquals("local_doctor", com.briretec.aichat.manager.DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull().userNick);
    }

    @Test
    public void headerProviderTagsNativeRequestsAndFollowsTheBizEnv() {
        Context app = RuntimeEnvironment.getApplication();
        MtopHeaderProvider provider = new MtopHeaderProvider();
        // In release the headers carry only the native tag, with no "path" header, and the domain
        // is the online one.
        Map<String, String> headers = provider.getCustomHeaders(null);
        assertEquals("native", headers.get("ah-tag"));
        assertFalse(headers.containsKey("path"));
        assertEquals(MtopHeaderProvider.ALI_DOCTOR_ONLINE_DOMAIN, provider.getCustomDomain(null));

        // Only string entries of the header preferences become headers: "x-debug" is copied, while
        // the int entry "ignored" is not.
        app.getSharedPreferences(MtopHeaderProvider.MTOP_HEADER_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("x-debug", "1").putInt("ignored", 2).commit();
        AppConfig.changeBizEnv("pre_dev");
        try {
            headers = provider.getCustomHeaders(null);
            assertEquals("health_pre1", headers.get("path"));
            assertEquals("1", headers.get("x-debug"));
            assertFalse(headers.containsKey("ignored"));
            assertEquals(MtopHeaderProvider.ALI_DOCTOR_PRE_DOMAIN, provider.getCustomDomain(null));
            // getEnvDomain with 0 maps to the daily domain.
            assertEquals(MtopHeaderProvider.ALI_DOCTOR_DAILY_DOMAIN, provider.getEnvDomain(0));
        } finally {
            AppConfig.changeBizEnv("release");
        }
    }
}
