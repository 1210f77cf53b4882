/*
 * Lists the contents of one channel of a site. initView reads the Channel and Site from the
 * intent, fills the header with the site cover, journal name, channel name and publication date,
 * and shows the list's loading view. initData then asks the SDK API for the channel's contents,
 * and ChannelLoadListener receives the reply together with this activity. At start-up,
 * downloadList collects document and guide downloads together.
 */
package com.dramelor.sdk.activity;

import app.reader.callbacks.ChannelLoadListener;
import app.image.core.ImageLoader;
import app.sdk.impl.SdkApiImpl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.ZhRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ZhDetialChannelActivity extends ZhBaseActvity {

    public Channel channel;//上个页面传递的数据
    public Site site;//上个页面传递的数据
    public ImageView imageurl;
    public TextView
            tvSiteMode,
            tvSiteName,//期刊名字
            tvSiteDate;
    public LinearLayout scrollView;
    /**
     * Hides the base class field of the same name; this activity uses the view found under
     * R.id.listview.
     */
    public ZhRecyclerView zhRecyclerView;
    public Map<String, List<Content>> map = new ConcurrentHashMap<>();
    /**
     * 下载列表
     */
    public List<Content> downloadList;
    public RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
    public List<String> channelNames = new ArrayList<>();


    @Override
    public int getLayout() {
        return R.layout.zh_activity_detialchannel;
    }

    @Override
    public void initView() {
        // Guide downloads are appended into the list object returned for document downloads, so
        // downloadList holds both.
        downloadList = SdkApiImpl.getInstance().getMyDocumentDownloadList();
        downloadList.addAll(SdkApiImpl.getInstance().getMyGuideDownloadList());
        channel = (Channel) getIntent().getSerializableExtra("intent_channel"); //上个页面传递的数据
        site = (Site) getIntent().getSerializableExtra("intent_site"); //上个页面传递的数据
        tvSiteMode = findViewById(R.id.tv_site_mode);
        tvSiteName = findViewById(R.id.tv_site_name);
        tvSiteDate = findViewById(R.id.tv_site_date);
        imageurl = findViewById(R.id.imageurl);
        ImageLoader.getInstance().display(site.getImage_url(), imageurl);
        tvSiteName.setText(site.getJournal_cn());
        scrollView = findViewById(R.id.scrollview);
        // Relies on the layout containing R.id.advancesearch, because the base class leaves
        // tv_advance null otherwise.
        tv_advance.setVisibility(View.INVISIBLE);
        tvSiteMode.setText(TextUtils.isEmpty(channel.getChannel_name()) ? "" : channel.getChannel_name());
        tvSiteDate.setText("出版日期：" + (!TextUtils.isEmpty(channel.getIssue_pub_date()) ? channel.getIssue_pub_date() : ""));
        zhRecyclerView = findViewById(R.id.listview);
        zhRecyclerView.showLoadingView();
     }

    @Override
    public void initData() {
        Content content = new Content();
        OdataBean odataBean = new OdataBean();
        odataBean.fields = content.getFiled();
        odataBean.type = content.getDbname();
        odataBean.start = 0;
        odataBean.order = "sort asc";
        odataBean.length = 130;
        // Filters by this channel's id: id 42 gives "channel_id eq 42". Rows are ordered by sort
        // ascending, starting at 0 with length 130.
        String query = String.format("channel_id eq %s", channel.getChannel_id());
        odataBean.query = query;

        DramelorSDK.getDramelorApiInstance().loadOData(content,new ChannelLoadListener(ZhDetialChannelActivity.this),odataBean) ;
    }


}
