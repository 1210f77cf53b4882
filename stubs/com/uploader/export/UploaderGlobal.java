// Stand-in for the ARUP uploader's global set-up (outside SDK): the context, the app key per environment and the dependency set, kept for the uploads (UploaderCreator).
package com.uploader.export;

import android.content.Context;
import android.util.SparseArray;

public class UploaderGlobal {
    private static Context sContext;
    private static final SparseArray<String> sAppKeys = new SparseArray<>();
    private static IUploaderDependency sDependency;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context retrieveContext() {
        return sContext;
    }

    public static void putElement(int environment, String appKey) {
        sAppKeys.put(environment, appKey);
    }

    public static String getAppKey(int environment) {
        return sAppKeys.get(environment);
    }

    public static void putDependency(IUploaderDependency dependency) {
        sDependency = dependency;
    }

    public static IUploaderDependency getDependency() {
        return sDependency;
    }
}
