/*
 * Reports the outcome of an email send as a long toast, reaching the reader activity through the
 * chooser and share listeners.
 */
package app.reader.callbacks;

import android.widget.Toast;

import com.dramelor.sdk.inter.OnSendEmailListener;

public class EmailSendResultListener2 implements OnSendEmailListener {
    public final EmailChooseListener chooseListener;

    public EmailSendResultListener2(EmailChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    @Override
    public void onSendEmailError(String error) {
        // The error text from the SDK is not shown; the user sees only the fixed failure message.
        Toast.makeText(chooseListener.shareListener.activity.getApplicationContext(), "发送失败",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSendEmailSucceed() {
        Toast.makeText(chooseListener.shareListener.activity.getApplicationContext(), "发送成功",
                Toast.LENGTH_LONG).show();
    }
}
