/*
 * Handles a tap on a home recommendation row. When the Recommend already carries Content, it opens
 * the download screen directly; otherwise it asks HomeAdapter to look the content up by the id in
 * its URL. In both cases it then reports a type-3 Event with the article id and the current time
 * through StatisticsReporter.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.entry.Event;
import com.dramelor.sdk.entry.Recommend;

import java.util.Date;

import app.http.StatisticsReporter;

public class RecommendClickListener implements View.OnClickListener {

    public final HomeAdapter adapter;
    public final Recommend recommend;

    public RecommendClickListener(HomeAdapter adapter, Recommend recommend) {
        this.adapter = adapter;
        this.recommend = recommend;
    }

    @Override
    public void onClick(View view) {
        if (recommend.getContent() != null) {
            Intent intent = new Intent(HomeAdapter.getContext(adapter), ZhContentDownLoadActivity.class);
            intent.putExtra("intent_content", recommend.getContent());
            HomeAdapter.getContext(adapter).startActivity(intent);
        } else {
            HomeAdapter.openRecommend(adapter, recommend);
        }

        // The event is sent even when the lookup is skipped or fails.
        Event event = new Event();
        event.setType(3);
        event.setThirdId("" + recommend.getArticleId());
        event.setCreateTime(new Date(System.currentTimeMillis()));
        StatisticsReporter.send(event);
    }
}
