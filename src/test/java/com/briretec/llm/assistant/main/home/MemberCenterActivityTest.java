/*
 * Drives the member checkout screen against the server's data set. The @Before method signs in as
 * the doctor, opens the route through ARouter, builds the recorded intent into a live activity,
 * and waits until the pay button shows its price label. The tests check several cases. They check
 * the unpaid state and the first package's price. A cancelled payment must still leave one waiting
 * order. The redeem entry must open a web page whose bridge call starts the card-reading screen.
 * Paying without the agreement ticked, or with no pay tool, must add no order. Every test works on
 * the shared page field.
 */
package com.briretec.llm.assistant.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.inspect.windvane.WindVaneHelper;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.vip.VipRecognitionActivity;
import com.taobao.selvodor.webview.BrowserActivity;
import com.uc.alijkwebview.taobao.webview.CommonWVUCWebView;
import com.briretec.llm.assistant.main.views.base.BaseDialog;
import com.briretec.server.ServerData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import com.taobao.mobile.dipei.login.SignIn;

/** The member centre (/vip/checkoutPage) for the unpaid doctor of the server's data set; no payment goes through. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    /**
     * The activity built by openByRoute, replaced when a test calls openByRoute again.
     */
    private MemberCenterActivity page;

    /**
     * Polls the condition, idling the main looper between checks so posted callbacks and LiveData
     * updates run. It gives up silently after ten seconds, so a timeout throws nothing and the
     * caller's own assertions must catch it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to make progress between idles.
            Thread.sleep(10);
        }
    }

    /**
     * Reads a TextView's current text by id; an id that names a non-text view throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Before
    public void openByRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sign-in runs first and its posted work is drained, so the route and the page both see a
        // logged-in doctor.
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric, navigation only records the started intent; no activity exists until
        // the intent is built below.
        ARouter.getInstance().build("/vip/checkoutPage").navigation(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the route opened no screen", started);
        // Building from the recorded intent keeps any extras the route attached.
        page = Robolectric.buildActivity(MemberCenterActivity.class, started).setup().get();
        // Waiting for the pay label's prefix ensures the packages have loaded before any test
        // reads the page.
        waitFor(() -> text(R.id.tv_member_pay).startsWith("确认协议并支付"));
    }

    @Test
    public void theUnpaidDoctorSeesThePackagesAndAPaymentLeavesHimUnpaid() throws Exception {
        assertEquals("您当前还未开通会员", text(R.id.tv_member_term));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_vip).getVisibility());
        // the first package of the server's list is chosen
        assertEquals("确认协议并支付¥25", text(R.id.tv_member_pay));
        assertEquals("已减¥5", text(R.id.tv_discount));

        JSONArray orders = ServerData.table("orders");
        int before = orders.length();
        // The toast count is captured first, so the wait below detects a new toast rather than an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        // Ticking the agreement is the precondition for paying; without it, the pay click shows a
        // dialog instead, as the third test shows.
        page.findViewById(R.id.iv_agree).performClick();
        page.findViewById(R.id.tv_member_pay).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败：用户取消", ShadowToast.getTextOfLatestToast());
        // After the failed payment the button is enabled again, so the user can retry.
        assertTrue(page.findViewById(R.id.tv_member_pay).isEnabled());
        // An order row is written even though payment fails: exactly one new row, appended at
        // index before, in state WAIT_PAY.
        assertEquals(before + 1, orders.length());
        assertEquals("vip-month", orders.getJSONObject(before).getString("packageId"));
        assertEquals("WAIT_PAY", orders.getJSONObject(before).getString("orderStatus"));
        assertFalse(ServerData.user().optBoolean("isVip"));
    }

    @Test
    public void theRedeemEntryOpensItsPageWhoseCardReadingReachesTheAppsPageBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The router and the web container are set up before the click, because the redeem entry
        // opens a browser page through them.
        ARouterTask router = new ARouterTask(0);
        router.setApplication(app);
        router.run();
        WindVaneHelper.initWindVane(app); // as the boot's WindVaneInitTask does
        page.findViewById(R.id.tv_redeem_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, web).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonWVUCWebView view = browser.findViewById(com.uc.alijkwebview.R.id.common_uc_webview);
        // Only the first loaded URL is checked, and only by substring.
        assertTrue(view.getLoadedUrls().get(0).contains("/redeem"));
        // the page asks the app to read an activation card
        view.callJsBridge("hybrid://AHJSBridge:1/vipRecognition?{}");
        // Idling lets the bridge call's handler run and start the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VipRecognitionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheAgreementTickedPayingAsksForItAndOrdersNothing() throws Exception {
        int before = ServerData.table("orders").length();
        page.findViewById(R.id.tv_member_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog under the base dialog tag is the prompt. An unchanged order count shows that no
        // order request was made.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(BaseDialog.BASE_DIALOG_TAG));
        assertEquals(before, ServerData.table("orders").length());
    }

    @Test
    public void withNoPayToolForAndroidThePageStaysAndPayingOrdersNothing() throws Exception {
        // The shared membership object is changed in place, so the original pay tools are saved
        // and restored in finally for later tests.
        JSONObject membership = ServerData.get().getJSONObject("membership");
        JSONArray tools = membership.getJSONArray("payTools");
        membership.put("payTools", new JSONArray());
        try {
            // The page from @Before loaded the full tool list, so the route is opened again to
            // pick up the empty one.
            openByRoute();
            // Waits until the view model has published pay-method info, even though that info
            // holds no tool.
            waitFor(() -> page.getViewModel().getPayMethodInfoLiveData().getValue() != null);
            int before = ServerData.table("orders").length();
            page.findViewById(R.id.iv_agree).performClick();
            page.findViewById(R.id.tv_member_pay).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With no tool, the button stays enabled and the orders table keeps its length.
            assertTrue(page.findViewById(R.id.tv_member_pay).isEnabled());
            assertEquals(before, ServerData.table("orders").length());
        } finally {
            membership.put("payTools", tools);
        }
    }
}
