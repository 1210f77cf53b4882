/*
 * Dialog button handler that validates the typed address, remembers it in preferences and asks the
 * SDK to email the activity's content. The share dialog is dismissed first in every case, and the
 * send result arrives later through EmailSendResultListener.
 */
package app.reader.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import common.util.ToastUtil;
import app.util.PrefsStore;

import com.dramelor.sdk.activity.BaseReaderActivity;
import com.dramelor.sdk.admin.DramelorSDK;

/**
 * 分享弹框点击邮件发送
 * 取消Dialog，校验邮箱格式，发送邮件
 *
 * 语义：DialogInterface.OnClickListener完成：
 *   - mShareDialog.dismiss()
 *   - 正则校验邮箱：非法Toast("邮箱不合法")；合法则提示
 *     "已请求后台处理，您可以暂时先处理其他事宜"
 *   - 保存"useremail"：原值为空则直接保存本次邮箱；否则以"本次邮箱,原值"保存
 *   - DramelorSDK.getDramelorApiInstance().toSendEmail(email, content, listener)发送(结果回调EmailSendResultListener)
 */
public class EmailShareDialogListener implements DialogInterface.OnClickListener {
    public final BaseReaderActivity activity;
    public final EditText emailInput;

    public EmailShareDialogListener(BaseReaderActivity activity, EditText emailInput) {
        this.activity = activity;
        this.emailInput = emailInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.mShareDialog.dismiss();
        //校验邮箱格式
        String pattern = "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$";
        if (emailInput.getText().toString().trim().matches(pattern)) {
            ToastUtil.show(activity.mContext, "已请求后台处理，您可以暂时先处理其他事宜");
            String email = PrefsStore.getInstance().getUserString("useremail");
            if ("".equals(email)) {
                String mEmail = emailInput.getText().toString().trim();
                PrefsStore.getInstance().putUserString("useremail", mEmail);
            } else {
                String mEmail = emailInput.getText().toString().trim() + ",";
                mEmail = mEmail + email;
                PrefsStore.getInstance().putUserString("useremail", mEmail);
            }
            DramelorSDK.getDramelorApiInstance().toSendEmail(emailInput.getText().toString().trim(), activity.content, new EmailSendResultListener(EmailShareDialogListener.this));
        } else {
            Toast.makeText(activity.getApplicationContext(), "邮箱不合法", Toast.LENGTH_LONG).show();
        }
    }
}
