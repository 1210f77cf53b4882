/*
 * Receives the address picked in the email chooser and closes the share dialog. An empty address
 * reopens the email entry dialog; otherwise the activity's content is sent to that address, with
 * the outcome reported through EmailSendResultListener2.
 */
package app.reader.callbacks;

import android.text.TextUtils;

import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.view.Zh_Email_Choose;

public class EmailChooseListener implements Zh_Email_Choose.OnChooseEmail {
    public final EmailShareClickListener shareListener;

    public EmailChooseListener(EmailShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onChooseEmail(String email) {
        shareListener.activity.mShareDialog.dismiss();
        if (TextUtils.isEmpty(email)) {
            shareListener.activity.showEmailDialg();
        } else {
            DramelorSDK.getDramelorApiInstance().toSendEmail(email, shareListener.activity.content, new
                    EmailSendResultListener2(this));
        }
    }
}
