/*
 * Privacy agreement dialog that renders the agreement text as HTML in a WebView above agree and
 * not-agree buttons and reports the choice through PrivacyGrantCallback. Callers set the title and
 * content with the chained setters before show(); StartupNoThemeDialog.show() then calls
 * getContentView, which builds the view from those fields, so setter calls after show() do not
 * change the open dialog. Links in the text open outside the app through openUrl.
 */
package com.briretec.client.privacy.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.briretec.client.privacysecurity.R;
import com.taobao.selvodor.GlobalConfig;

public class PrivacyGrantDialog extends StartupNoThemeDialog {

    public interface PrivacyGrantCallback {
        void onResult(boolean granted);
    }

    /**
     * setContent puts the raw content in place of %s, unescaped, so it is rendered as HTML inside
     * the styled div.
     */
    private static final String HTML_TEMPLATE =
            "<html lang=\"zh-CN\" class=\"ks-webkit537 ks-webkit ks-chrome73 ks-chrome\"><head>" +
                    "    <meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"></head>" +
                    "<body><div style=\"font-size:14px;line-height:21px;color:#444444\">%s</div></body></html>";

    private PrivacyGrantCallback mCallback = null;
    private String mContent = null;
    private String mTitle = null;

    public PrivacyGrantDialog(Context context, PrivacyGrantCallback callback) {
        super(context);
        mCallback = callback;
    }

    /**
     * JavaScript and zoom are off, and no link is followed inside the dialog: each one is passed
     * to openUrl and true is returned. Nothing is loaded if setContent was never called.
     */
    private void loadContent(WebView webView) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                return true;
            }
        });
        try {
            if (!TextUtils.isEmpty(mContent)) {
                // A null base URL loads the markup as a standalone document.
                webView.loadDataWithBaseURL(null, mContent, "text/html", "UTF-8", null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW, started from the application context,
     * which is why FLAG_ACTIVITY_NEW_TASK is set; with no such app the error is printed and
     * nothing opens.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            GlobalConfig.getApplication().getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each button dismisses first and then reports: not_agree gives false, agree gives true.
     */
    private void setClickListener(View view) {
        view.findViewById(R.id.not_agree).setOnClickListener((v) -> {
            dismiss();
            if (mCallback != null) {
                mCallback.onResult(false);
            }
        });

        view.findViewById(R.id.agree).setOnClickListener((v) -> {
            dismiss();
            if (mCallback != null) {
                mCallback.onResult(true);
            }
        });
    }

    @Override
    public View getContentView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.privacy_license_grant_new, null);
        setClickListener(view);
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) view.findViewById(R.id.privacy_dialog_title)).setText(mTitle);
        }
        loadContent((WebView) view.findViewById(R.id.privacy_dialog_content));
        return view;
    }

    public PrivacyGrantDialog setContent(String content) {
        // Example: content "<p>A</p>" becomes the full HTML page with that paragraph inside the
        // 14px grey div.
        mContent = String.format(HTML_TEMPLATE, content);
        return this;
    }

    public PrivacyGrantDialog setTitle(String title) {
        mTitle = title;
        return this;
    }
}
