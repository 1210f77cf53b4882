/*
 * Tests the privacy policy handler's consent dialogs. The first test sets the dialog text,
 * refuses, confirms the refusal prompt and checks that nothing was granted. It then agrees on the
 * reshown dialog and checks that the callback runs once and consent is no longer needed. The
 * second test checks that a link in the consent text that no app can open is consumed by the
 * content's WebView client and leaves the dialog showing.
 */
package com.briretec.client.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.briretec.client.privacy.dialog.PrivacyGrantDialog;
import com.briretec.client.privacy.dialog.PrivacyPolicyHandler;
import com.briretec.client.privacy.dialog.UIConfig;
import com.briretec.client.privacysecurity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The second consent framework: a refusal asks again, a consent is stored and reported. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyHandlerTest {

    @Test
    public void refusalAsksAgainAndConsentIsKept() {
        // A resumed screen is present for the dialogs to attach to; it is finished at the end of
        // the test.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyPolicyHandler handler = PrivacyPolicyHandler.getInstance();
        handler.init(RuntimeEnvironment.getApplication(), null);
        UIConfig ui = new UIConfig();
        ui.defaultFirstDialogTitle = "隐私政策";
        ui.defaultFirstDialogContent = "<p>我们如何使用您的信息</p>";
        handler.setUiConfig(ui);
        // Nothing is stored yet, so consent is still required.
        assertTrue(PrivacyPolicyHandler.needAgree());

        List<String> agreed = new ArrayList<>();
        handler.checkPrivacyPolicy(() -> agreed.add("agreed"));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("隐私政策", ((TextView) consent.findViewById(R.id.privacy_dialog_title)).getText().toString());

        // Refusing does not end the flow: a second prompt appears, and its yes button is clicked.
        consent.findViewById(R.id.not_agree).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the refusal is confirmed, the callback must not run.
        assertTrue(agreed.isEmpty());

        // The consent dialog is shown again and is now the latest; agreeing runs the callback
        // once.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("agreed"), agreed);
        // The consent is kept, so later checks no longer ask for it.
        assertFalse(PrivacyPolicyHandler.needAgree());
        page.finish();
    }

    @Test
    public void aLinkNoAppOpensLeavesTheConsentOpen() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes Robolectric resolve started intents against installed activities, so a link that
        // no app handles finds none.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new PrivacyGrantDialog(page, granted -> { })
                .setContent("<a href=\"mailto:privacy@example.com\">联系我们</a>").show();
        Dialog consent = ShadowDialog.getLatestDialog();
        WebView text = consent.findViewById(R.id.privacy_dialog_content);
        // True means the client consumed the link instead of letting the WebView load it.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "mailto:privacy@example.com"));
        assertTrue(consent.isShowing());
        page.finish();
    }
}
