/*
 * Click handler for the advertisement area: opens a fixed web URI in an external viewer and
 * reports a click event for the first advertisement in the list.
 */
package app.reader.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dramelor.sdk.entry.Advertisement;
import com.dramelor.sdk.entry.Event;

import app.http.StatisticsReporter;

import java.util.Date;
import java.util.List;

// 辅助类：广告点击监听器
public class AdvertisementClickListener implements View.OnClickListener {
    public final AdvertisementLoadListener loader;
    public final List list;

    public AdvertisementClickListener(AdvertisementLoadListener loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri data = Uri.parse("http://ads.example");
        intent.setData(data);
        loader.activity.mContext.startActivity(intent);
        Event event = new Event();
        // The event records type 5, the first advertisement's title as its third-party id, and the
        // current time. The list must be non-empty, which AdvertisementLoadListener checks before
        // installing this handler.
        event.setType(5);
        event.setThirdId(((Advertisement) list.get(0)).getTitle());
        event.setCreateTime(new Date(System.currentTimeMillis()));
        StatisticsReporter.send(event);
    }
}
