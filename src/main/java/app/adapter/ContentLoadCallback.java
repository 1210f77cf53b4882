/*
 * Receives the result of the by-id content lookup that HomeAdapter starts for a recommendation
 * that has no Content yet. On success the first returned item is stored on the Recommend, so later
 * clicks open it directly, and then the download screen is launched. Errors and empty results show
 * a toast saying the resource is missing.
 */
package app.adapter;

import android.content.Intent;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Recommend;

import java.util.List;

import common.util.ToastUtil;

public class ContentLoadCallback implements OnLoadListener<Content> {
    public final HomeAdapter adapter;
    public final Recommend recommend;

    public ContentLoadCallback(HomeAdapter adapter, Recommend recommend) {
        this.adapter = adapter;
        this.recommend = recommend;
    }

    @Override
    public void onLoadError(String message) {
        ToastUtil.show(HomeAdapter.getContext(adapter), "缺少该资源！");
    }

    @Override
    public void onLoadSucceed(List<Content> list, int count) {
        // Only the first item is used, and a null or empty list is handled the same way as an
        // error.
        if (list != null && list.size() > 0) {
            recommend.setContent(list.get(0));
            Intent intent = new Intent(HomeAdapter.getContext(adapter), ZhContentDownLoadActivity.class);
            recommend.setContent(list.get(0));
            intent.putExtra("intent_content", recommend.getContent());
            HomeAdapter.getContext(adapter).startActivity(intent);
        } else {
            ToastUtil.show(HomeAdapter.getContext(adapter), "缺少该资源！");
        }
    }
}
