/*
 * Checks the setup of the request-gateway helper. init installs MtopLog as the SDK log adapter at
 * debug level and creates the inner instance on the application. switchEnvMode then switches that
 * same instance between the prepare and online environments. init must run before getInnerInstance
 * and switchEnvMode.
 */
package com.uc.mtop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.uc.mtop.log.MtopLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

@RunWith(RobolectricTestRunner.class)
public class MtopHelperTest {
    @Test
    public void initSetsTheLogAdapterAndSwitchMovesTheInnerInstance() {
        Application app = RuntimeEnvironment.getApplication();
        MtopHelper.init(app, "2.1.0", "ttid_1");
        assertTrue(TBSdkLog.getLogAdapter() instanceof MtopLog);
        assertEquals("DebugEnable", TBSdkLog.getLogAdapter().getLogLevel());

        Mtop inner = MtopHelper.getInnerInstance();
        // The inner instance keeps the application it was initialised with, under the inner
        // instance id.
        assertSame(app, inner.getContext());
        assertEquals(MtopConst.INSTANCE_INNER, inner.getInstanceId());

        // Switching changes the environment of the instance already returned, not of a new one,
        // and isPrepareEnvMode follows the switch.
        MtopHelper.switchEnvMode(app, true);
        assertTrue(MtopHelper.isPrepareEnvMode());
        assertEquals(EnvModeEnum.PREPARE, inner.getEnvMode());
        MtopHelper.switchEnvMode(app, false);
        assertFalse(MtopHelper.isPrepareEnvMode());
        assertEquals(EnvModeEnum.ONLINE, inner.getEnvMode());
    }
}
