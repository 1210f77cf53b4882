/*
 * Click listener that opens the advanced search screen by starting ZhAdvancedSearchActivity from
 * the holding activity's context. The intent carries no extras.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhBaseActvity;

// 辅助类：开始高级搜索
public class StartAdvancedSearchListener implements View.OnClickListener {
    public final ZhBaseActvity activity;

    public StartAdvancedSearchListener(ZhBaseActvity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.mContext.startActivity(new Intent(activity.mContext, ZhAdvancedSearchActivity.class));
    }
}
