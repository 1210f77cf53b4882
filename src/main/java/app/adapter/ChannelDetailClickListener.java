/*
 * Handles a tap on a channel row. It marks that row as selected in the ChannelAdapter and asks the
 * adapter to redraw so the highlight moves. It then opens ZhDetialChannelActivity with the tapped
 * channel and the adapter's site as extras.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;

import com.dramelor.sdk.activity.ZhDetialChannelActivity;
import com.dramelor.sdk.entry.Channel;

/*
@see app.adapter.ChannelDetailClickListener
参数-channel
参数-pos
描述: 打开频道的详情页
*/
public class ChannelDetailClickListener implements View.OnClickListener {
    private final ChannelAdapter adapter;
    private final int position;
    private final Channel channel;

    public ChannelDetailClickListener(ChannelAdapter adapter, int position, Channel channel) {
        this.adapter = adapter;
        this.position = position;
        this.channel = channel;
    }

    @Override
    public void onClick(View view) {
        // The selection is recorded before the refresh so that rebinding already sees the new
        // index.
        ChannelAdapter.setSelectIndex(adapter, position);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(adapter.mContext, ZhDetialChannelActivity.class);
        intent.putExtra("intent_channel", channel);
        intent.putExtra("intent_site", adapter.site);
        adapter.mContext.startActivity(intent);
    }
}
