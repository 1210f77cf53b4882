/*
 * Editor action listener for the reader's in-page search box. It runs a web view search when the
 * search action or the unspecified action arrives with a key event.
 */
package app.reader.callbacks;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelor.sdk.activity.BaseReaderActivity;

import common.util.ToastUtil;

// 辅助类：搜索编辑框监听
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final BaseReaderActivity activity;
    public final EditText searchInput;

    public SearchEditorActionListener(BaseReaderActivity activity, EditText searchInput) {
        this.activity = activity;
        this.searchInput = searchInput;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Actions without a KeyEvent do nothing here. Blank input, such as only spaces, shows
            // a toast; otherwise the untrimmed text is searched, so " abc " is searched exactly as
            // typed.
            if (keyEvent != null) {
                if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    activity.webView.search(searchInput.getText().toString());
                } else {
                    ToastUtil.show(activity.mContext, "搜索不能为空");
                }
            }
        }
        // Returning false leaves the action unconsumed, so the text view's default handling still
        // runs.
        return false;
    }
}
