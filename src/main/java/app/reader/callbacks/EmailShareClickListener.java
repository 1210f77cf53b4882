/*
 * Share button handler for the reader: resource types 0 and 2 open the email chooser wired to
 * EmailChooseListener, and any other type gets a toast saying PDF mailing is unsupported.
 */
package app.reader.callbacks;

import android.view.View;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.view.Zh_Email_Choose;

import common.util.ToastUtil;

public class EmailShareClickListener implements View.OnClickListener {
    public final BaseReaderActivity activity;

    public EmailShareClickListener(BaseReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // 仅类型 0 和 2 的资源支持邮发
        if (activity.type != 0 &&
                activity.type != 2) {
            ToastUtil.show(activity.mContext, "此资源不支持邮发pdf");
        } else {
            Zh_Email_Choose zh_email_choose = new Zh_Email_Choose(activity.mContext);
            zh_email_choose.show();
            // EmailChooseListener receives this listener so it can later reach the activity's
            // dialog and content.
            zh_email_choose.setOnChooseEmail(new EmailChooseListener(this));
        }
    }
}
