/*
 * Login-page row made of a consent checkbox and a line of protocol links. It builds two fixed
 * protocols, optionally adds a mobile-auth protocol, and renders them through the segmented
 * clickable text view. Tapping the checkbox toggles the consent flag, updates the icon and mirrors
 * the flag into ProtocolAgreeHolder. showAlert opens a bottom dialog whose confirm button goes
 * through that same toggle.
 */
package com.taobao.mobile.dipei.login.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taobao.selvodor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 登录页协议勾选视图
 */
public class BrireTecLoginProtocolViewView extends LinearLayout implements View.OnClickListener {
    private static final String protocolPre = "勾选并同意";
    private FrameLayout checkBoxLayout;
    private ImageView agreeProtocolImg;
    private BrireTecSegClickTextView mProtocolText;
    private Context mContext;
    private boolean agreeProtocol;
    /**
     * These are the fixed protocols. They always come before the optional mobile protocol.
     */
    private List<ProtocolData> protocolList;
    private ProtocolData mobileProtocol;
    /**
     * The dialog is built on the first showAlert call and reused after that.
     */
    private BottomPrivacyDialog dialog;

    public BrireTecLoginProtocolViewView(Context context) {
        this(context, null);
    }

    public BrireTecLoginProtocolViewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrireTecLoginProtocolViewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void showAlert() {
        showAlert(null);
    }

    public void showAlert(OnAgreeListener listener) {
        // The protocol list and listener are captured only when the dialog is built. Later calls
        // show the same dialog with the first listener, and a mobile protocol set after that point
        // is not included.
        if (dialog == null) {
            dialog = new BottomPrivacyDialog(getContext());
            dialog.setProtocolList(buildProtocolList());
            dialog.setOnConfirmListener((dialog1, which) -> onAlertConfirmed(listener, dialog1, which));
        }
        dialog.show();
    }

    private void onAlertConfirmed(OnAgreeListener listener, DialogInterface dialog, int which) {
        // Confirmation goes through the checkbox toggle, so it flips agreeProtocol rather than
        // forcing it to true. The listener then runs, the holder is synced and the dialog closes.
        onClick(checkBoxLayout);
        if (listener != null) listener.onAgree();
        ProtocolAgreeHolder.agreeProtocol = agreeProtocol;
        dialog.dismiss();
    }

    private List<ProtocolData> buildProtocolList() {
        List<ProtocolData> result = new ArrayList<>();
        // A new list is built each time, so adding the mobile protocol never changes protocolList.
        result.addAll(protocolList);
        if (mobileProtocol != null) {
            result.add(mobileProtocol);
        }
        return result;
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        mContext = context;
        inflate(getContext(), R.layout.ali_health_login_protol_view, this);
        agreeProtocolImg = findViewById(R.id.check_box_img);
        checkBoxLayout = findViewById(R.id.check_box_layout);
        checkBoxLayout.setOnClickListener(this);

        mProtocolText = findViewById(R.id.protocol_text);
        protocolList = new ArrayList<>();
        protocolList.add(new ProtocolData("《隐私政策》", "https://terms.example/legal/privacy-policy.html"));
        protocolList.add(new ProtocolData("《用户服务协议》", "https://terms.example/legal/user-service-agreement.html"));
        setProtocolText();
    }

    /**
     * 刷新协议选按钮图标
     */
    private void refreshAgreeProtocol() {
        if (agreeProtocol) {
            agreeProtocolImg.setImageResource(R.drawable.briretec_aichat_checkbox_checked);
        } else {
            agreeProtocolImg.setImageResource(R.drawable.briretec_aichat_checkbox_unchecked);
        }
    }

    public boolean isAgreeProtocol() {
        return agreeProtocol;
    }

    /**
     * Updates only the field and the icon. ProtocolAgreeHolder is written only by onClick and on
     * dialog confirm.
     */
    public void setAgreeProtocol(boolean agreeProtocol) {
        this.agreeProtocol = agreeProtocol;
        refreshAgreeProtocol();
    }

    /**
     * 添加移动认证协议
     */
    public void setMobileProtocol(String mobileProtocolText, String mobileProtocolUrl) {
        // The leading newline puts this title on its own line, and it is counted inside the
        // clickable range. Calling this again replaces the previous mobile protocol, and the text
        // is then rebuilt.
        mobileProtocol = new ProtocolData("\n《"+mobileProtocolText+"》", mobileProtocolUrl);
        setProtocolText();
    }

    /**
     * 设置协议内容
     */
    private void setProtocolText() {
        List<ProtocolData> protocolList = buildProtocolList();
        int foregroundColor = getContext().getResources().getColor(R.color.login_link_text);
        List<BrireTecSegClickTextView.SegTextInfo> segTextInfoList = new ArrayList<>();
        StringBuilder titleBuilder = new StringBuilder(protocolPre);
        int start, end;
        // With the 5-character prefix 勾选并同意, 《隐私政策》 gets the range 5 to 11 and 《用户服务协议》 gets 11 to
        // 19. The mobile title follows from 19.
        for (ProtocolData protocolData : protocolList) {
            BrireTecSpan brireTecSpan = new BrireTecSpan(mContext, protocolData.url);
            start = titleBuilder.length();
            end = titleBuilder.length() + protocolData.title.length();
            segTextInfoList.add(new BrireTecSegClickTextView.SegTextInfo(start, end, brireTecSpan, foregroundColor));
            titleBuilder.append(protocolData.title);
        }
        mProtocolText.setSegClickText(titleBuilder.toString(), segTextInfoList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_box_layout) {
            // The static holder mirrors the flag so that code without a reference to this view can
            // read the consent state.
            agreeProtocol = !agreeProtocol;
            refreshAgreeProtocol();
            ProtocolAgreeHolder.agreeProtocol = agreeProtocol;
        }
    }

    public interface OnAgreeListener {
        void onAgree();
    }
}
