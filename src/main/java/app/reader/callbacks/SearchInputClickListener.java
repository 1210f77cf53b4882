/*
 * Click handler that switches from the search layout to the result layout, empties the input
 * field, and gives the field focus with the soft keyboard open.
 */
package app.reader.callbacks;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import common.util.InputMethodUtil;

import com.dramelor.sdk.activity.BaseReaderActivity;

/**
 * 搜索输入框 ; 点击查询
 */
public class SearchInputClickListener implements View.OnClickListener {

    public final BaseReaderActivity activity;
    public final LinearLayout searchLayout;
    public final LinearLayout resultLayout;
    public final EditText inputText;

    public SearchInputClickListener(BaseReaderActivity activity, LinearLayout searchLayout, LinearLayout resultLayout, EditText inputText) {
        this.activity = activity;
        this.searchLayout = searchLayout;
        this.resultLayout = resultLayout;
        this.inputText = inputText;
    }

    @Override
    public void onClick(View v) {
        // 隐藏搜索布局，显示结果布局
        searchLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // 清空搜索框文本
        inputText.setText("");

        // 设置焦点并唤起输入法
        inputText.setFocusable(true);
        inputText.setFocusableInTouchMode(true);
        // requestFocus has no effect on a view that is not focusable, or in touch mode on one that
        // is not focusable in touch mode, so both flags are set first. The keyboard is shown only
        // after focus is held.
        inputText.requestFocus();
        InputMethodUtil.showSoftInput(inputText, activity.mContext);
    }
}
