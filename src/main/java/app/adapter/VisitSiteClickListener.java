/*
 * Opens a fixed web address with an ACTION_VIEW intent, then reports an ad-click event to the
 * statistics reporter.
 */
package app.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.http.StatisticsReporter;

import com.dramelor.sdk.entry.Event;

import java.util.Date;

/*
@see app.adapter.VisitSiteClickListener
参数-pos
描述: 打开网站并上报广告点击事件
*/
public class VisitSiteClickListener implements View.OnClickListener {
    private final AdPagerAdapter adapter;
    private final int position;

    public VisitSiteClickListener(AdPagerAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }

    @Override
    public void onClick(View view) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("http://portal.example"));
        adapter.mContext.startActivity(it);
        Event event = new Event();
        // The event uses type 5 and carries the tapped advertisement's title as its third-party
        // id. It is stamped with the current time before being sent.
        event.setType(5);
        event.setThirdId(adapter.list.get(position).getTitle());
        event.setCreateTime(new Date(System.currentTimeMillis()));
        StatisticsReporter.send(event);
    }
}
