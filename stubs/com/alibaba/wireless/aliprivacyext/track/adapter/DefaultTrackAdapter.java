// Stand-in for the AliPrivacy extension's default track adapter (outside analytics): writes each record to android.util.Log.
package com.alibaba.wireless.aliprivacyext.track.adapter;

import android.content.Context;
import android.util.Log;

import com.alibaba.wireless.aliprivacyext.track.model.TrackLog;

public class DefaultTrackAdapter {
    public DefaultTrackAdapter(Context context) {
    }

    public void track(TrackLog log) {
        Log.i("EasyTrack", log.name + " " + log.args + " -> " + log.result + " (" + log.rt + " ms)");
    }
}
