package com.taobao.mobile.dipei.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.login.fragment.AliDoctorHalfTransparentUserLoginActivity;
import com.taobao.selvodor.common.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Signing in as the doctor does: on the app's login screen, which the sign-in SDK shows, with an SMS code. */
public final class SignIn {
    private SignIn() {
    }

    /**
     * Unless signed in already: asks for a sign-in as a page's login entry does, the login module set up as at boot,
     * and signs in on the screen shown.
     */
    public static void asTheDoctor() {
        if (Login.getSid() == null) {
            LoginAutoImpl.getInstance();
            Login.login(true);
            onTheScreenShown();
        }
    }

    /** Signs in on the login screen the app has asked for: phone number, the terms agreed to, the SMS code. */
    public static void onTheScreenShown() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen;
        do {
            screen = shadowOf(app).getNextStartedActivity();
        } while (screen != null && !AliDoctorHalfTransparentUserLoginActivity.class.getName().equals(screen.getComponent().getClassName()));
        assertNotNull("no login screen was shown", screen);
        ActivityController<AliDoctorHalfTransparentUserLoginActivity> controller =
                Robolectric.buildActivity(AliDoctorHalfTransparentUserLoginActivity.class, screen).setup();
        AliDoctorHalfTransparentUserLoginActivity page = controller.get();
        ((EditText) page.findViewById(R.id.aliuser_login_mobile_et)).setText("13800000000");
        page.findViewById(R.id.check_box_layout).performClick();
        page.findViewById(R.id.aliuser_login_send_smscode_btn).performClick();
        EditText code = page.findViewById(R.id.aliuser_register_sms_code_et);
        code.requestFocus();
        code.setText("123456");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(page).getNextStartedActivityForResult();
        } while (asked != null && !screen.filterEquals(asked.intent));
        controller.pause().stop().destroy();
    }
}
