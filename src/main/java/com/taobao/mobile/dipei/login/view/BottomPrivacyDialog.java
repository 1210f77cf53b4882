/*
 * Bottom dialog that shows a line of clickable protocol titles with confirm and cancel buttons.
 * Set the list and the confirm listener before the dialog is first shown, because onCreate builds
 * the text from the list at that point and the confirm click calls the listener directly. Confirm
 * passes this dialog and which=1 to the listener. Cancel only dismisses.
 */
package com.taobao.mobile.dipei.login.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.taobao.selvodor.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 底部弹出的隐私弹窗
 */
public class BottomPrivacyDialog extends Dialog {
    private static final String protocolPre = "已阅读同意";
    private List<ProtocolData> protocolList = new ArrayList<>();
    private BrireTecSegClickTextView mContentView;
    private DialogInterface.OnClickListener mConfirmListener;

    public BottomPrivacyDialog(Context context) {
        super(context, R.style.ah_aic_common_base_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_aic_bottom_privacy_dialog);
        init();
    }

    private void init() {
        mContentView = findViewById(R.id.privacy_dialog_protocol_text);
        // Confirm does not dismiss the dialog on its own, so the listener has to do that.
        findViewById(R.id.privacy_dialog_confirm).setOnClickListener(view -> mConfirmListener.onClick(this, 1));
        findViewById(R.id.privacy_dialog_cancel).setOnClickListener(view -> dismiss());
        setProtocolText();
    }

    public void setProtocolList(List<ProtocolData> list) {
        // A null list keeps the current one, which starts out empty and then shows only the prefix
        // text.
        if (list != null) protocolList = list;
    }

    private void setProtocolText() {
        int foregroundColor = getContext().getResources().getColor(R.color.ah_aic_222222);
        List<BrireTecSegClickTextView.SegTextInfo> segTextInfoList = new ArrayList<>();
        StringBuilder titleBuilder = new StringBuilder(protocolPre);
        int start, end;
        // Each title is appended after the prefix and given a clickable, colored range. With the
        // 5-character prefix, a 6-character title such as 《隐私政策》 gets the range 5 to 11.
        for (ProtocolData protocolData : protocolList) {
            start = titleBuilder.length();
            // The end index is exclusive and is computed before the append, so it lines up exactly
            // with the appended title.
            end = titleBuilder.length() + protocolData.title.length();
            BrireTecSpan brireTecSpan = new BrireTecSpan(getContext(), protocolData.url);
            segTextInfoList.add(new BrireTecSegClickTextView.SegTextInfo(start, end, brireTecSpan, foregroundColor));
            titleBuilder.append(protocolData.title);
        }
        mContentView.setSegClickText(titleBuilder.toString(), segTextInfoList);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        mConfirmListener = listener;
    }
}
