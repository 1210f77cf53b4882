// Stand-in for the AliPrivacy extension's tracking (outside analytics): hands each record to the registered adapter.
package com.alibaba.wireless.aliprivacyext.track;

import android.content.Context;

import com.alibaba.wireless.aliprivacyext.track.adapter.DefaultTrackAdapter;
import com.alibaba.wireless.aliprivacyext.track.model.TrackLog;

public class EasyTrack {
    private static volatile DefaultTrackAdapter adapter;

    public static void init(Context context) {
    }

    public static void registerAdapter(DefaultTrackAdapter trackAdapter) {
        adapter = trackAdapter;
    }

    public static void track(TrackLog log) {
        if (adapter != null && log != null) {
            adapter.track(log);
        }
    }
}
