// Stand-in for the AliPrivacy extension's track record (outside privacy SDK).
package com.alibaba.wireless.aliprivacyext.track.model;

public class TrackLog {
    public final String name;
    public final String extra;
    public final String args;
    public final String result;
    public long rt;

    private TrackLog(String name, String extra, String args, String result) {
        this.name = name;
        this.extra = extra;
        this.args = args;
        this.result = result;
    }

    public static TrackLog createLog(String name, String extra, String args, String result) {
        return new TrackLog(name, extra, args, result);
    }

    public void setRt(long rt) {
        this.rt = rt;
    }
}
