package com.briretec.scan;

import android.content.Context;
import android.content.Intent;

public interface IScanProvider {

    /**
     * Default implementation that never supplies an intent, so callers must handle null.
     */
    public static IScanProvider DEF = new IScanProvider() {
        @Override
        public Intent provideRealScanPageIntent(Context ctx, String className) {
            return null;
        }
    };


    /**
     * the outer project should implement this interface to supply a real scan page intent
     */
    public Intent provideRealScanPageIntent(Context ctx, String className);

}
