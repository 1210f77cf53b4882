/*
 * Runs a journal search when the keyboard's search or unspecified action fires. It replaces the
 * activity's Where predicates with one OR item per site search field, all set to the trimmed
 * input. It then refreshes the list, hides the keyboard and reports a statistics event. Empty
 * input only shows a toast.
 */
package app.reader.callbacks;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;

import java.util.Date;

import common.util.InputMethodUtil;
import common.util.ToastUtil;
import app.http.StatisticsReporter;

public class SearchActionListener implements TextView.OnEditorActionListener {
    public final ZhSiteListActivity activity;

    public SearchActionListener(ZhSiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
            // A call without a KeyEvent returns false at once, so only actions that arrive with an
            // event start a search.
            if (event == null) {
                return false;
            }
            if (!TextUtils.isEmpty(ZhSiteListActivity.getEditText(activity).getText().toString().trim())) {
                // 先将其余谓词去除
                activity.where.setSearchField_And_Value("", "");
                //然后添加
                for (SearchFiled searchFiled : SearchFiled.getListSearchSiteWhere()) {
                    SearchFiledItem item = new SearchFiledItem(searchFiled);
                    // Each field item is marked or, so the fields are joined by OR rather than
                    // AND.
                    item.setAnd_Or_Not("or");
                    activity.where.addSearchField(item);
                }
                for (SearchFiledItem searchFiledItem : activity.where.getListSearchField()) {
                    // Every item in the Where list, not only the new ones, gets the same trimmed
                    // text.
                    searchFiledItem.setFiledvalue(ZhSiteListActivity.getEditText(activity).getText().toString().trim());
                }

                ZhSiteListActivity.invokeRefreshData(activity);
                ZhSiteListActivity.getEditText(activity).clearFocus();
                //隐藏软键盘
                InputMethodUtil.hideSoftInput(ZhSiteListActivity.getEditText(activity), activity.mContext);

                Event event1 = new Event();
                event1.setType(8);
                event1.setCreateTime(new Date());
                event1.setDbtype(3);
                event1.setSearchvalue(ZhSiteListActivity.getEditText(activity).getText().toString().trim());
                // The field label is fixed at 刊名 for every search, whatever fields were queried.
                event1.setSearchfiled("刊名");

                StatisticsReporter.send(event1);
            } else {
                ToastUtil.show(activity.mContext, "搜索不能为空");
            }
        }
        // Returning false in every case leaves the action unconsumed, so the editor's default
        // handling still runs.
        return false;
    }
}
