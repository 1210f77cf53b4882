/*
 * Thin wrapper over SplitCompat that reports whether an instance exists and, through load, runs
 * its deferred install for a context.
 */
package com.alibaba.android.split.core.splitinstall;

import android.content.Context;

import com.alibaba.android.split.core.splitcompat.SplitCompat;

public class SplitCompatLoader {
    public boolean isSplitCompatMode() {
        return SplitCompat.hasInstance();
    }

    public boolean load(Context context) {
        return SplitCompat.installDefferd(context);
    }
}
