/*
 * Routes six ClipboardManager calls — clearing, reading and writing the primary clip, its
 * description and plain text — through the AopBridge hook pipeline. Every wrapper follows the same
 * order. First it checks whether ConfigManager has the feature enabled, then builds an Invocation
 * holding the signature, the clipboard and its arguments, and offers it to callBeforeBridge. If
 * that returns true, it optionally runs the real call, then runs callAfterBridge, reportTimeCost
 * and the result bridge. Otherwise it falls back to a direct, timed call. The Invocation carries
 * arguments, result, any captured Throwable and the measured cost between these stages, so the
 * bridge calls must happen in this order on it.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.content;

import android.content.ClipData;
import android.content.ClipDescription;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Stateless holder of static wrappers; all shared state lives in the singletons returned by
 * ConfigManager and AopManager and in the per-call Invocation.
 */
public class ClipboardManager extends AopBridge {

    /**
     * No-argument void wrapper, so the Invocation gets an empty argument array and nothing is read
     * back before the real call.
     */
    public static void clearPrimaryClip(android.content.ClipboardManager owner) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            owner.clearPrimaryClip();
            return;
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.clearPrimaryClip()",
            owner,
            new Object[]{}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        // Only when the before-hook returns true does the Invocation's shouldBlock flag get
        // consulted; on the fallback path below the real call always runs.
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    owner.clearPrimaryClip();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    // A void call stores null as its result, so the after-hook can tell completion
                    // apart from a captured Throwable only through setThrowable.
                    invocation.setResult(null);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV closes out a void call; with no value to return, the method simply
            // ends afterwards.
            bridge.resultBridgeV(invocation);
            return;
        }
        // The timing is taken even when the before-hook declines, and the finally block reports it
        // even if clearPrimaryClip throws.
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            owner.clearPrimaryClip();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Read wrapper whose returned ClipData is whatever the result bridge yields, not necessarily
     * what the real clipboard returned.
     */
    public static ClipData getPrimaryClip(android.content.ClipboardManager owner) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return owner.getPrimaryClip();
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.getPrimaryClip()",
            owner,
            new Object[]{}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            // When blocked, the real getPrimaryClip is never called and no result is set, so the
            // value returned comes from the bridge alone.
            if (!invocation.shouldBlock()) {
                try {
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    ClipData origin = owner.getPrimaryClip();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    // The original clip is stored so the after-hook and result bridge can inspect
                    // it or replace it.
                    invocation.setResult(origin);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The bridge's Object is cast straight back to ClipData; unlike the int scan wrapper
            // there is no default, so a null result reaches the caller as null.
            return (android.content.ClipData)bridge.resultBridge(invocation);
        }
        // Direct path: the real clip is returned unchanged, and the cost is still reported in
        // microseconds from the finally block.
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            return owner.getPrimaryClip();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Same pipeline as getPrimaryClip, but the value that travels through the Invocation is the
     * clip's description.
     */
    public static ClipDescription getPrimaryClipDescription(android.content.ClipboardManager owner) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return owner.getPrimaryClipDescription();
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.getPrimaryClipDescription()",
            owner,
            new Object[]{}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    // A description that changes between this call and the result bridge is not
                    // re-read; the bridge sees the value captured here.
                    ClipDescription origin = owner.getPrimaryClipDescription();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(origin);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The cast requires the result bridge to hand back a ClipDescription or null, or a
            // ClassCastException reaches the caller.
            return (android.content.ClipDescription)bridge.resultBridge(invocation);
        }
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            return owner.getPrimaryClipDescription();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Text read wrapper; the CharSequence result follows the same store-then-bridge path as the
     * other getters.
     */
    public static CharSequence getText(android.content.ClipboardManager owner) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return owner.getText();
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.getText()",
            owner,
            new Object[]{}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    CharSequence origin = owner.getText();
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(origin);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Any CharSequence implementation the bridge returns passes the cast, so the caller
            // may receive a type other than the clipboard's own.
            return (java.lang.CharSequence)bridge.resultBridge(invocation);
        }
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            return owner.getText();
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Write wrapper: the ClipData at index 0 is exposed to the before-hook, and the value actually
     * written is whatever sits there afterwards.
     */
    public static void setPrimaryClip(android.content.ClipboardManager owner, ClipData arg1) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            owner.setPrimaryClip(arg1);
            return;
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.setPrimaryClip(android.content.ClipData)",
            owner,
            new Object[]{
                arg1}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Re-reading index 0 lets the before-hook substitute a different clip.
                    arg1 = (android.content.ClipData)invocation.getArgL(0);
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    owner.setPrimaryClip(arg1);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    // Storing null after a successful write lets the after-hook tell success from
                    // a failure captured by setThrowable.
                    invocation.setResult(null);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
            return;
        }
        // On the fallback path the caller's own ClipData is written as given, without any
        // read-back from the Invocation.
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            owner.setPrimaryClip(arg1);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }

    /**
     * Text write wrapper, mirroring setPrimaryClip with a CharSequence argument.
     */
    public static void setText(android.content.ClipboardManager owner, CharSequence arg1) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            owner.setText(arg1);
            return;
        }
        Invocation invocation = new Invocation(
            "android.content.ClipboardManager.setText(java.lang.CharSequence)",
            owner,
            new Object[]{
                arg1}
        );
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The cast accepts any CharSequence the before-hook put at index 0, including
                    // null.
                    arg1 = (java.lang.CharSequence)invocation.getArgL(0);
                    long s = bridge.getTp() ? System.nanoTime() : 0;
                    owner.setText(arg1);
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Like the other void wrappers, the method only ends after resultBridgeV has run for
            // the invocation.
            bridge.resultBridgeV(invocation);
            return;
        }
        // If setText throws here, the exception propagates to the caller after the cost is
        // reported, unlike the accepted path, which captures it on the Invocation.
        long s = bridge.getTp() ? System.nanoTime() : 0;
        try {
            owner.setText(arg1);
        } finally {
            if (bridge.getTp()) {
                invocation.invokeTimeCost = (System.nanoTime() - s) / 1000;
            }
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
        }
    }
}
