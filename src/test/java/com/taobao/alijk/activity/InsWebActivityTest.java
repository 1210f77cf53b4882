/*
 * Opens the portal page under Robolectric and drives its web view from both sides. It posts a
 * home-page city event on the default event bus and reads the last script the view evaluated. It
 * also calls the page's bridge with a callback id and checks that the matching success or failure
 * reply is the newest script. The second test seeds user info and a login token, then checks that
 * the token goes only to the portal page's own address.
 */
package com.taobao.alijk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.taobao.alijk.business.out.RegionListItemCityData;
import com.taobao.alijk.eventBus.PortalOptionEvent;
import com.taobao.alijk.login.LoginManager;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.greenrobot.event.EventBus;

/** The portal web page, opened by the intent its code builds: a city chosen on the home page reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class InsWebActivityTest {

    @Test
    public void theCityChosenOnTheHomePageIsFiredAndAnsweredToThePage() {
        InsWebActivity page = Robolectric.buildActivity(InsWebActivity.class, InsWebActivity.getPortalIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The scripts the page runs and the bridge calls both go through this web view.
        WVUCWebView web = page.getBrowserFragment().getWebView();

        RegionListItemCityData city = new RegionListItemCityData();
        city.label = "杭州市";
        city.value = "330100";
        // An event of the home-locate type that carries the chosen city.
        PortalOptionEvent event = new PortalOptionEvent();
        event.mEventType = PortalOptionEvent.EventType.LOCATE_FROM_HOME;
        event.infoInData = city;
        EventBus.getDefault().post(event);
        // Posting is handled before it returns here, so the newest evaluated script is the event
        // fired to the page.
        List<String> scripts = web.getEvaluatedScripts();
        String fired = scripts.get(scripts.size() - 1);
        assertTrue(fired, fired.startsWith("window.WindVane.fireEvent(\"locationUpdate\"") && fired.contains("杭州市"));

        // Callback id 3 asks for the location. The reply must be a success for id 3 that carries
        // the city code posted above.
        web.callJsBridge("hybrid://AKInspection:3/getLocation?{}");
        shadowOf(Looper.getMainLooper()).idle();
        scripts = web.getEvaluatedScripts();
        String answer = scripts.get(scripts.size() - 1);
        assertTrue(answer, answer.startsWith("window.WindVane.onSuccess(\"3\"") && answer.contains("330100"));
    }

    @Test
    public void onlyThePortalsOwnPagesGetTheUserAndTheLoginToken() {
        // Seeds a user record and a known token so the reply can be checked for the token.
        DoctorInfoCacheManager.getInstance().setUserInfoData(new UserInfoCheckOutData());
        LoginManager.getInstance().saveLoginToken("token-1");
        InsWebActivity page = Robolectric.buildActivity(InsWebActivity.class, InsWebActivity.getPortalIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WVUCWebView web = page.getBrowserFragment().getWebView();

        web.callJsBridge("hybrid://AKInspection:4/getUserInfo?{}");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = web.getEvaluatedScripts();
        assertTrue(scripts.get(scripts.size() - 1).contains("token-1"));

        // After the view moves to another site, the same request (id 5) must fail and must not
        // carry the token.
        web.loadUrl("https://other.example.org/page");
        web.callJsBridge("hybrid://AKInspection:5/getUserInfo?{}");
        shadowOf(Looper.getMainLooper()).idle();
        scripts = web.getEvaluatedScripts();
        String answer = scripts.get(scripts.size() - 1);
        assertTrue(answer, answer.startsWith("window.WindVane.onFailure(\"5\"") && !answer.contains("token-1"));
    }
}
