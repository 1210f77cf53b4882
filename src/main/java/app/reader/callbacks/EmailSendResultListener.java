/*
 * Result callback for the email request started by EmailShareDialogListener. It shows a long toast
 * on failure or on success, using the application context of the activity reached through that
 * dialog listener. The SDK's error message is not shown to the user.
 */
package app.reader.callbacks;

import android.widget.Toast;

import com.dramelor.sdk.inter.OnSendEmailListener;

/**
 * 邮件分享——发送结果回调
 *   - onSendEmailError(msg)：Toast提示"发送失败"
 *   - onSendEmailSucceed()：Toast提示"发送成功"
 */
public class EmailSendResultListener implements OnSendEmailListener {
    public final EmailShareDialogListener emailShareDialogListener;

    public EmailSendResultListener(EmailShareDialogListener emailShareDialogListener) {
        this.emailShareDialogListener = emailShareDialogListener;
    }

    @Override
    public void onSendEmailError(String msg) {
        Toast.makeText(emailShareDialogListener.activity.getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendEmailSucceed() {
        Toast.makeText(emailShareDialogListener.activity.getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
    }
}
