/*
 * Bound service that hands the process-wide ITraceLogService to binding clients and asks it for
 * one upload when memory runs low.
 */
package com.briretec.client.tracelog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briretec.client.monitor.ITraceLogService;

public class TraceLogService extends Service {

    ITraceLogService traceLogService;

    public TraceLogService(){

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the instance shared with TraceLog, so logs sent to this process and logs made
        // inside it reach the same channel.
        traceLogService = TraceLog.getOrCreateLogService();
        return (IBinder) traceLogService;
    }

    @Override
    public void onLowMemory() {
        if (traceLogService != null) {
            try {
                traceLogService.triggerUpload();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onLowMemory();
    }
}
