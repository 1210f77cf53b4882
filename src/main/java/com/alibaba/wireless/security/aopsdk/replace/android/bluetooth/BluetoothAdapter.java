/*
 * Applies the same interception flow to four android.bluetooth.BluetoothAdapter calls: getAddress
 * and startDiscovery, which take no arguments, and two startLeScan overloads. When ConfigManager
 * is enabled, each method builds an Invocation and lets the shared AopBridge decide in
 * callBeforeBridge whether to intercept. On interception it runs the real call unless blocked,
 * records the result or exception, calls callAfterBridge and returns what resultBridge yields. The
 * boolean methods unbox that value and map null to false. Time cost is measured in microseconds
 * and reported only when getTp is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.bluetooth;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

import java.util.UUID;

public class BluetoothAdapter extends AopBridge {
    /**
     * Returns the adapter's address String from the platform or, when intercepted, whatever
     * resultBridge yields cast to String.
     */
    public static String getAddress(android.bluetooth.BluetoothAdapter thisObject) throws Throwable {
        android.bluetooth.BluetoothAdapter $this = (android.bluetooth.BluetoothAdapter) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.getAddress();
        }
        // There are no arguments, so the array is empty; the signature string keys the invocation
        // as in the other methods.
        Invocation invocation = new Invocation("android.bluetooth.BluetoothAdapter.getAddress()", thisObject, new Object[0]);
        AopBridge bridge = AopManager.getInstance().getBridge();

        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    // Only the platform call is timed; the bridge callbacks before and after it
                    // fall outside the measured span.
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    String result = $this.getAddress();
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
            return (String) bridge.resultBridge(invocation);
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                // Not intercepted: the real call runs directly, and the finally block below
                // reports its time even if it throws.
                return $this.getAddress();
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
     * Same flow for startDiscovery; the result is a primitive boolean, which changes only the
     * final return.
     */
    public static boolean startDiscovery(android.bluetooth.BluetoothAdapter thisObject) throws Throwable {
        android.bluetooth.BluetoothAdapter $this = (android.bluetooth.BluetoothAdapter) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.startDiscovery();
        }
        Invocation invocation = new Invocation("android.bluetooth.BluetoothAdapter.startDiscovery()", thisObject, new Object[0]);
        AopBridge bridge = AopManager.getInstance().getBridge();

        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    boolean result = $this.startDiscovery();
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
            Object r = bridge.resultBridge(invocation);
            // Unboxing null would throw NullPointerException, so a null from resultBridge is
            // returned as false; a non-Boolean value would throw ClassCastException.
            return r==null?false:(boolean)r;
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.startDiscovery();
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
     * Overload taking only a LeScanCallback; the callback is stored at index 0 and read back with
     * getArgL.
     */
    public static boolean startLeScan(android.bluetooth.BluetoothAdapter thisObject, android.bluetooth.BluetoothAdapter.LeScanCallback callback) throws Throwable {
        android.bluetooth.BluetoothAdapter $this = (android.bluetooth.BluetoothAdapter) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.startLeScan(callback);
        }
        // The nested callback type is written with $ in the signature string, the binary-name
        // form, unlike the dotted form used in the Java source.
        Invocation invocation = new Invocation("android.bluetooth.BluetoothAdapter.startLeScan(android.bluetooth.BluetoothAdapter$LeScanCallback)", thisObject, new Object[]{callback});
        AopBridge bridge = AopManager.getInstance().getBridge();

        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    // The callback handed to the platform is the Invocation's index 0 entry, not
                    // the callback parameter itself.
                    android.bluetooth.BluetoothAdapter.LeScanCallback argCallback0 = (android.bluetooth.BluetoothAdapter.LeScanCallback) invocation.getArgL(0);
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    boolean result = $this.startLeScan(argCallback0);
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
            Object r = bridge.resultBridge(invocation);
            // Same null-to-false mapping as startDiscovery.
            return r==null?false:(boolean)r;
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                return $this.startLeScan(callback);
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
     * Overload filtering by service UUIDs; the array sits at index 0 and the callback at index 1.
     */
    public static boolean startLeScan(android.bluetooth.BluetoothAdapter thisObject, UUID[] serviceUuids, android.bluetooth.BluetoothAdapter.LeScanCallback callback) throws Throwable {
        android.bluetooth.BluetoothAdapter $this = (android.bluetooth.BluetoothAdapter) thisObject;
        if (!ConfigManager.getInstance().isEnabled()) {
            return $this.startLeScan(serviceUuids, callback);
        }
        // serviceUuids goes into the Object array as one element, not spread, because it is
        // wrapped in an explicit new Object[].
        Invocation invocation = new Invocation("android.bluetooth.BluetoothAdapter.startLeScan(java.util.UUID[],android.bluetooth.BluetoothAdapter$LeScanCallback)", thisObject, new Object[]{serviceUuids, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();

        long l = 0;
        if(bridge.callBeforeBridge(invocation)) {
            // 如果 shouldBlock 为 true, 直接返回，不会执行原逻辑
            if(!invocation.shouldBlock()){
                try{
                    // Both casts can throw ClassCastException if the Invocation holds other types
                    // at these indexes; that is caught below and recorded like a failure of the
                    // real call.
                    UUID[] argServiceUuids0 = (UUID[]) invocation.getArgL(0);
                    android.bluetooth.BluetoothAdapter.LeScanCallback argCallback1 = (android.bluetooth.BluetoothAdapter.LeScanCallback) invocation.getArgL(1);
                    if(bridge.getTp()){
                        l = System.nanoTime();
                    }
                    boolean result = $this.startLeScan(argServiceUuids0, argCallback1);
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
            Object r = bridge.resultBridge(invocation);
            // The boolean comes from resultBridge, so the caller sees false both when the scan did
            // not start and when resultBridge yields null.
            return r==null?false:(boolean)r;
        }else{
            if(bridge.getTp()){
                l = System.nanoTime();
            }
            try{
                // The original serviceUuids and callback are used here, as this path never reads
                // arguments back from the Invocation.
                return $this.startLeScan(serviceUuids, callback);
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
