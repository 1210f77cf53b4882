/*
 * Wraps five android.app.usage.UsageStatsManager query methods so that, when ConfigManager reports
 * the feature enabled, each call passes through the shared AopBridge obtained from AopManager.
 * Each static method takes the real manager as its first argument plus the original parameters. It
 * builds an Invocation that names the target signature and holds the arguments boxed into an
 * Object array, then asks callBeforeBridge whether to intercept. When it intercepts, the real
 * query runs with arguments read back from the Invocation unless the call is blocked, the outcome
 * is stored on the Invocation, callAfterBridge runs, and the value returned comes from
 * resultBridge. Otherwise the real query runs with the original arguments, timed only when getTp
 * is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.app.usage;

import android.app.usage.UsageEvents;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.List;
import java.util.Map;

public class UsageStatsManager extends AopBridge {
    /**
     * Every method below repeats this shape. This one returns the Map from the real
     * queryAndAggregateUsageStats or, when intercepted, whatever resultBridge yields cast to Map,
     * so a null passes through and a value of another type would throw ClassCastException here.
     */
    public static Map queryAndAggregateUsageStats(android.app.usage.UsageStatsManager thisObject, long beginTime, long endTime) throws Throwable {
        android.app.usage.UsageStatsManager $this = (android.app.usage.UsageStatsManager) thisObject;
        // When disabled, the call goes straight to the platform with no Invocation, no bridge
        // lookup and no timing.
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.queryAndAggregateUsageStats(beginTime, endTime);
        }
        // The signature string names the target with its parameter types; the two long values are
        // autoboxed to Long in the array, and their positions 0 and 1 are the indexes read back
        // below.
        Invocation invocation = new Invocation("android.app.usage.UsageStatsManager.queryAndAggregateUsageStats(long,long)", thisObject, new Object[]{beginTime, endTime});
        AopBridge bridge = AopManager.getInstance().getBridge();
        // Start timestamp in nanoseconds; it stays 0 unless getTp returned true before the call.
        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    // Arguments are read from the Invocation rather than from beginTime and
                    // endTime, so the platform receives whatever the Invocation holds after
                    // callBeforeBridge returned.
                    long argBeginTime0 = (long) invocation.getArgJ(0);;
                    long argEndTime1 = (long) invocation.getArgJ(1);;
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    Map result = $this.queryAndAggregateUsageStats(argBeginTime0, argEndTime1);
                    if(bridge.getTp()){
                        // Elapsed time is stored in microseconds: a call taking 2,500,000 ns
                        // records 2500.
                        invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                    }
                    invocation.setResult(result);
                }catch(Throwable e){
                    invocation.setThrowable(e);
                }
            }
            // Runs whether the call was blocked, succeeded or failed, and before the time cost is
            // reported.
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()){
                bridge.reportTimeCost(invocation);
            }
            // The caller gets what resultBridge returns for the Invocation, not the local result
            // variable, so the stored result reaches the caller only through it.
            return (Map) bridge.resultBridge(invocation);
        }else{
            // Not intercepted: the Invocation built above is kept only to carry the timing for
            // reportTimeCost.
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.queryAndAggregateUsageStats(beginTime, endTime);
            }finally{
                if(bridge.getTp()){
                    invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                }
                if(bridge.getTp()){
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same flow as above for queryConfigurations, with an int interval first and two long bounds.
     */
    public static List queryConfigurations(android.app.usage.UsageStatsManager thisObject, int interval, long beginTime, long endTime) throws Throwable {
        android.app.usage.UsageStatsManager $this = (android.app.usage.UsageStatsManager) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.queryConfigurations(interval, beginTime, endTime);
        }
        // interval is autoboxed to Integer at index 0 and read back with getArgI; the bounds sit
        // at indexes 1 and 2.
        Invocation invocation = new Invocation("android.app.usage.UsageStatsManager.queryConfigurations(int,long,long)", thisObject, new Object[]{interval, beginTime, endTime});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    int argInterval0 = (int) invocation.getArgI(0);;
                    long argBeginTime1 = (long) invocation.getArgJ(1);;
                    long argEndTime2 = (long) invocation.getArgJ(2);;
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    List result = $this.queryConfigurations(argInterval0, argBeginTime1, argEndTime2);
                    if(bridge.getTp()){
                        invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                    }
                    invocation.setResult(result);
                }catch(Throwable e){
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()){
                bridge.reportTimeCost(invocation);
            }
            return (List) bridge.resultBridge(invocation);
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.queryConfigurations(interval, beginTime, endTime);
            }finally{
                if(bridge.getTp()){
                    invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                }
                if(bridge.getTp()){
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same flow for queryEventStats; the argument layout matches queryConfigurations, with the int
     * at index 0 and the longs at 1 and 2.
     */
    public static List queryEventStats(android.app.usage.UsageStatsManager thisObject, int intervalType, long beginTime, long endTime) throws Throwable {
        android.app.usage.UsageStatsManager $this = (android.app.usage.UsageStatsManager) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.queryEventStats(intervalType, beginTime, endTime);
        }
        Invocation invocation = new Invocation("android.app.usage.UsageStatsManager.queryEventStats(int,long,long)", thisObject, new Object[]{intervalType, beginTime, endTime});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    int argIntervalType0 = (int) invocation.getArgI(0);;
                    long argBeginTime1 = (long) invocation.getArgJ(1);;
                    long argEndTime2 = (long) invocation.getArgJ(2);;
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    List result = $this.queryEventStats(argIntervalType0, argBeginTime1, argEndTime2);
                    if(bridge.getTp()){
                        invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                    }
                    invocation.setResult(result);
                }catch(Throwable e){
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()){
                bridge.reportTimeCost(invocation);
            }
            // The caller receives what resultBridge returns for the Invocation, cast to List.
            return (List) bridge.resultBridge(invocation);
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.queryEventStats(intervalType, beginTime, endTime);
            }finally{
                if(bridge.getTp()){
                    invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                }
                if(bridge.getTp()){
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same flow for queryEvents, returning UsageEvents; the two long bounds sit at indexes 0 and
     * 1.
     */
    public static UsageEvents queryEvents(android.app.usage.UsageStatsManager thisObject, long beginTime, long endTime) throws Throwable {
        android.app.usage.UsageStatsManager $this = (android.app.usage.UsageStatsManager) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.queryEvents(beginTime, endTime);
        }
        Invocation invocation = new Invocation("android.app.usage.UsageStatsManager.queryEvents(long,long)", thisObject, new Object[]{beginTime, endTime});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    long argBeginTime0 = (long) invocation.getArgJ(0);;
                    long argEndTime1 = (long) invocation.getArgJ(1);;
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    UsageEvents result = $this.queryEvents(argBeginTime0, argEndTime1);
                    if(bridge.getTp()){
                        invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                    }
                    invocation.setResult(result);
                }catch(Throwable e){
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()){
                bridge.reportTimeCost(invocation);
            }
            // A null from resultBridge passes through to the caller unchanged, since casting null
            // to a reference type does not throw.
            return (UsageEvents) bridge.resultBridge(invocation);
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.queryEvents(beginTime, endTime);
            }finally{
                if(bridge.getTp()){
                    invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                }
                if(bridge.getTp()){
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

    /**
     * Same flow for queryUsageStats, with an int interval type at index 0 and long bounds at 1 and
     * 2.
     */
    public static List queryUsageStats(android.app.usage.UsageStatsManager thisObject, int intervalType, long beginTime, long endTime) throws Throwable {
        android.app.usage.UsageStatsManager $this = (android.app.usage.UsageStatsManager) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.queryUsageStats(intervalType, beginTime, endTime);
        }
        Invocation invocation = new Invocation("android.app.usage.UsageStatsManager.queryUsageStats(int,long,long)", thisObject, new Object[]{intervalType, beginTime, endTime});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    int argIntervalType0 = (int) invocation.getArgI(0);;
                    long argBeginTime1 = (long) invocation.getArgJ(1);;
                    long argEndTime2 = (long) invocation.getArgJ(2);;
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    List result = $this.queryUsageStats(argIntervalType0, argBeginTime1, argEndTime2);
                    if(bridge.getTp()){
                        invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                    }
                    invocation.setResult(result);
                }catch(Throwable e){
                    invocation.setThrowable(e);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()){
                bridge.reportTimeCost(invocation);
            }
            return (List) bridge.resultBridge(invocation);
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                // Uses the caller's original arguments, since this path never reads arguments back
                // from the Invocation.
                return $this.queryUsageStats(intervalType, beginTime, endTime);
            }finally{
                if(bridge.getTp()){
                    invocation.invokeTimeCost = (System.nanoTime() - l)/1000;
                }
                if(bridge.getTp()){
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }
}
