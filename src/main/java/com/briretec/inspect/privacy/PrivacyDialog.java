/*
 * First privacy consent dialog. It builds the notice text with two tappable bracketed titles, each
 * opening PrivacyWebviewActivity with a URL extra, and reports the choice through the two
 * listeners from the constructor. Agree calls onConfirm and then dismisses. Disagree calls
 * onCancel and then only hides the dialog, so the same instance can be shown again. It cannot be
 * cancelled by back or by tapping outside.
 */
package com.briretec.inspect.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.briretec.llm.assistant.R;

/**
 * 隐私协议弹窗
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "PrivacyPolicy";

    private TextView mPrivacyContent;

    /**
     * Called with BUTTON_POSITIVE on agree, as onCancel is with BUTTON_NEGATIVE on disagree;
     * either may be null and is then skipped.
     */
    private DialogInterface.OnClickListener onConfirm;

    private DialogInterface.OnClickListener onCancel;

    public PrivacyDialog(@NonNull Context context, DialogInterface.OnClickListener onConfirm, DialogInterface.OnClickListener onCancel) {
        super(context);
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }


    /**
     * The span offsets below are character indexes into privacyText. If the text before or inside
     * the bracketed titles changes, they must be recounted or the links will cover the wrong
     * characters.
     */
    private void setupPrivacyContent() {
        String privacyText = "感谢您使用氢离子服务，请阅读并同意《隐私政策》和《用户服务协议》，以及本提示的全部内容，并授权获取您预留在示例医疗旗下医生平台【医蝶谷】APP中的个人信息(包括但不限于姓名、身份证号、执业医院、科室等)，点击\"同意\"按钮，即代表您已同意前述协议全部条款以及以下约定。\n" +
                "我们会申请相应的权限以便您正常使用以下功能/服务：\n" +
                "（1）为了保障软件的安全运行和账户安全，我们会申请收集您的设备信息、OAID、AndroidID、IP地址、WIFI信息（BSSID、SSID）、WLANMAC地址；\n" +
                "（2）为了上传医生资质信息，以便更好的加速审核，需要使用您的媒体影音、图片、相机权限。\n" +
                "我们会采用多重技术安全手段，保障您的个人信息安全，未经您的同意，我们也不会从第三方获取或提供您的信息\n" +
                "您可以查询、修改您的个人信息，我们也提供账户注销的渠道。";
        // 创建 SpannableString
        SpannableString spannableString = new SpannableString(privacyText);

        // Offsets 17 to 23, end exclusive, cover the first bracketed title: its opening mark is at
        // index 17 and its closing mark at 22, so both marks are tappable.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 处理《隐私政策》点击事件
                Intent intent = new Intent(getContext(), PrivacyWebviewActivity.class);
                intent.putExtra(PrivacyWebviewActivity.INTENT_KEY_URL, "https://terms.health-app.example/legal-agreement/terms/c_platform_service_agreement/20241128155515292/20241128155515292.html");
                getContext().startActivity(intent);
            }
        }, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same 17 to 23 range with colorPrimary so the tappable title stands out from
        // the body text.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置《用户服务协议》点击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 处理《用户服务协议》点击事件
                Intent intent = new Intent(getContext(), PrivacyWebviewActivity.class);
                intent.putExtra(PrivacyWebviewActivity.INTENT_KEY_URL, "https://terms.health-app.example/legal-agreement/terms/c_platform_service_agreement/20241129182425390/20241129182425390.html");
                getContext().startActivity(intent);
            }
        }, 24, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Range 24 to 32 covers the second bracketed title, opening mark at 24 and closing mark at
        // 31; index 23 is the joining character between the titles and stays plain.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorPrimary)), 24, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Taps reach the ClickableSpans only because onCreate set LinkMovementMethod on this view.
        mPrivacyContent.setText(spannableString);
    }

    @Override
    public void dismiss() {
        try {
            // Hides the text view and drops the field. onCreate does not run again when the same
            // instance is shown later, so a dismissed instance comes back without this view. The
            // catch swallows any exception so super.dismiss still runs.
            View privacyContentView = mPrivacyContent;
            if (privacyContentView != null) {
                privacyContentView.setVisibility(View.GONE);
                mPrivacyContent = null;
            }
        } catch (Exception ignore) {}
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.selvodor_privacy_agree) {
            if (onConfirm != null) {
                onConfirm.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        } else if (i == R.id.selvodor_privacy_disagree) {
            if (onCancel != null) {
                onCancel.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            // hide instead of dismiss keeps the text view visible, because PrivacyAgainDialog may
            // call show on this same instance.
            hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selvodor_launch_privacy_dialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.briretec_aichat_shape_solid_corner12_fff);
        }
        mPrivacyContent = findViewById(R.id.selvodor_privacy_content);
        // Must come before setupPrivacyContent, which calls setText on this field.
        mPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());

        setupPrivacyContent();
        findViewById(R.id.selvodor_privacy_agree).setOnClickListener(this);
        findViewById(R.id.selvodor_privacy_disagree).setOnClickListener(this);
    }
}
