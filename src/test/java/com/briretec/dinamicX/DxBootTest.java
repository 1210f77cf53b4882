package com.briretec.dinamicX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.briretec.dinamicX.event.DXAkOpenUrlEventHandler;
import com.briretec.dinamicX.wrapper.container.AHCommonDXCTabActivity;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.inspect.task.DXInitTask;
import com.briretec.llm.assistant.dx.DxTemplateCache;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.login4android.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.taobao.mobile.dipei.login.LoginAutoImpl;
import com.taobao.mobile.dipei.login.SignIn;

/** The card engine as the boot task DXInitTask sets it up: the app's router, tracker and template fetcher. */
@RunWith(RobolectricTestRunner.class)
public class DxBootTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ARouterTask router = new ARouterTask(0);
        router.setApplication(app);
        router.run();
        DXInitTask task = new DXInitTask(63);
        task.setApplication(app);
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The boot preloads its dialog templates: the list comes from the server and is kept in the app's cache. */
    @Test
    public void theBootFetchesItsTemplatesFromTheServerAndKeepsThem() {
        DxTestSupport.await(() -> DxTemplateCache.INSTANCE.getDxTemplate("ah_aic_auth_remind") != null);
        String template = DxTemplateCache.INSTANCE.getDxTemplate("ah_aic_vip_dialog");
        assertNotNull(template);
        assertTrue(template, template.contains("ah_aic_vip_dialog/3.zip"));
    }

    /** A card's open-url event reaches the app's router: the page opens, or sign-in comes first when the card asks. */
    @Test
    public void aCardsOpenUrlEventOpensThePageOrAsksForSignInFirst() {
        DinamicXEngine engine = AlihDinamicXManager.getInstance().getCommonDxEngine();
        Object[] open = {"/dx/tabDinamicContainer?sceneType=ah_mine_page", "from=card", null};
        assertTrue(engine.postEvent(DXAkOpenUrlEventHandler.DX_EVENT_AKOPENURL, new DXEvent(18903999933159L), open,
                engine.newRuntimeContext(app, null, new FrameLayout(app))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AHCommonDXCTabActivity.class.getName(), page.getComponent().getClassName());

        assertNull(Login.getSid());
        LoginAutoImpl.getInstance(); // the login module, as the boot sets it up
        Object[] gated = {"/dx/tabDinamicContainer?sceneType=ah_mine_page", "needLogin=true", null};
        engine.postEvent(DXAkOpenUrlEventHandler.DX_EVENT_AKOPENURL, new DXEvent(18903999933159L), gated,
                engine.newRuntimeContext(app, null, new FrameLayout(app)));
        SignIn.onTheScreenShown();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(Login.getSid());
    }
}
