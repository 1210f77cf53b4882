/*
 * Runs the Orange remote-config boot task and the update-check boot task directly and checks what
 * they hand to the config library and the server. The Orange test reads the start configuration
 * and the candidate list back from the OrangeConfig singleton. It then pushes one namespace's
 * config and expects the app's config helper to see it. The update test polls the recorded
 * update-check requests for up to five seconds, because the request is not complete when run
 * returns.
 */
package com.briretec.inspect.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briretec.server.BootApis;
import com.taobao.orange.OCandidate;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.utils.JKOrangeConfigCenterUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** The Orange and update boot tasks. */
@RunWith(RobolectricTestRunner.class)
public class OrangeAndUpdateTasksTest {

    @Test
    public void orangeTaskStartsRemoteConfigForTheReleaseEnvAndFollowsItsNamespaces() {
        new OrangeInitTask(1).run();

        assertEquals(OConstant.ENV.ONLINE.getEnvMode(), OrangeConfig.getInstance().getStartConfig().env);
        assertEquals(GlobalConfig.getVersion(), OrangeConfig.getInstance().getStartConfig().appVersion);
        List<OCandidate> candidates = OrangeConfig.getInstance().getCandidates();
        assertEquals("channelId", candidates.get(0).getKey());
        // the package carries no channel: the code's fallback channel
        assertEquals("100000", candidates.get(0).getClientVal());

        // A value set on the library for "url_white_list" is readable through
        // JKOrangeConfigCenterUtil, which shows that the task follows that namespace.
        OrangeConfig.getInstance().setConfigs("url_white_list", Collections.singletonMap("hosts", "a.example"));
        assertEquals("a.example", JKOrangeConfigCenterUtil.getInstance().getConfig("url_white_list", "hosts"));
    }

    @Test
    public void updateTaskAsksTheServerWithTheAppsOwnVersion() throws Exception {
        new UpdateTask(2).run();
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms until a check is recorded or 5 s pass; if none arrives, get(0) below
        // fails.
        while (BootApis.UPDATE_CHECKS.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONObject check = BootApis.UPDATE_CHECKS.get(0);
        assertEquals("main", check.getString("bizName"));
        // the installed package's version, not a fixed one
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, check.getString("currentVersion"));
        assertTrue(check.has("ttid"));
    }
}
