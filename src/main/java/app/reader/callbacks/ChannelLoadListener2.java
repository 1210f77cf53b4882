/*
 * Handles the first channel load for a site detail screen. On failure it shows a text-only empty
 * view. On success it starts a second OData query for the same site's channels, newest issue year
 * first, and hands both result lists to ChannelYearLoadListener, which builds the year index.
 */
package app.reader.callbacks;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.http.cnki.OdataBean;

import java.util.List;

public class ChannelLoadListener2 implements OnLoadListener<Channel> {
    public final ZhDetialSiteActivity activity;

    public ChannelLoadListener2(ZhDetialSiteActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onLoadError(String msg) {
        activity.zhRecyclerView.showEmptyView_onlyText();
    }

    // 第一次请求成功后
    @Override
    public void onLoadSucceed(List<Channel> data, int totalSize) {
        // 查询最大年代和最小年代
        Channel channel = new Channel();
        OdataBean bean = new OdataBean();
        bean.fields = channel.getFiled();
        bean.type = channel.getDbname();
        bean.start = 0;
        bean.order = "issue_year desc";
        bean.length = 100;
        // Restricts the year query to the current site, while the first load's channels travel
        // along unchanged as yearChannels.
        bean.query = "site_id = " + activity.site.getSite_id();
        DramelorSDK.getDramelorApiInstance().loadOData(channel, new ChannelYearLoadListener(this, data), bean);
    }
}
