/*
 * Holds one process-wide map from business name to running version string. The Flutter plugin
 * writes it, and getRunningVersion reads it. Each name holds at most one version, and adding the
 * same name again overwrites it.
 */
package com.uc.aion_sdk;

import java.util.HashMap;
import java.util.Map;

public class RunningBundleVersionManager {

    private static RunningBundleVersionManager instance;

    private Map<String, String> runningVersionMap = new HashMap<>();

    private RunningBundleVersionManager() {}

    public static RunningBundleVersionManager getInstance() {
        // The instance is created on first use. The second null check inside the lock stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (RunningBundleVersionManager.class) {
                if (instance == null) {
                    instance = new RunningBundleVersionManager();
                }
            }
        }
        return instance;
    }

    public void addRunningVersion(String bizName,String version){
        runningVersionMap.put(bizName,version);
    }

    public String getRunningVersion(String bizName){
        // Returns null for a name never added, or one already removed or cleared.
        return runningVersionMap.get(bizName);
    }

    public void removeAllVersion(){
        runningVersionMap.clear();
    }

    public void removeRunningVersion(String bizName){
        runningVersionMap.remove(bizName);
    }

}
