/*
 * Keeps a process-wide registry from atom event type names to builders, which EventChain reads to
 * create a fresh event object for each chain step whose "type" matches a key. Ten built-in types
 * are registered when the class is first loaded, and registerAtomEvent can add a new type or
 * replace an existing one.
 */
package com.briretec.dinamicX.eventChain;

import android.text.TextUtils;

import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.eventChain.atomEvent.CacheEvent;
import com.briretec.dinamicX.eventChain.atomEvent.KVStorageAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.LoadingAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.LoginAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.MtopAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.NotificationEvent;
import com.briretec.dinamicX.eventChain.atomEvent.PopAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.RouterAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.ToastAtomEvent;
import com.briretec.dinamicX.eventChain.atomEvent.UserTrackrAtomEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 原子事件注册中心
 */
public class AHAtomEventCenter {

    /**
     * A static, package-visible HashMap read directly by EventChain.handleEvent; it has no
     * synchronization, so registrations and lookups are not coordinated across threads.
     */
    static Map<String, IAHAtomEventBuilder> atomEventBuilderMap = new HashMap<>();

    static {
        atomEventBuilderMap.put("notification", new NotificationEvent.Builder());
        atomEventBuilderMap.put("cache", new CacheEvent.Builder());
        atomEventBuilderMap.put("router", new RouterAtomEvent.Builder());
        atomEventBuilderMap.put("mtop", new MtopAtomEvent.Builder());
        atomEventBuilderMap.put("toast", new ToastAtomEvent.Builder());
        atomEventBuilderMap.put("userTrack", new UserTrackrAtomEvent.Builder());
        atomEventBuilderMap.put("pop", new PopAtomEvent.Builder());
        atomEventBuilderMap.put("kv_storage", new KVStorageAtomEvent.Builder());
        atomEventBuilderMap.put("loading", new LoadingAtomEvent.Builder());
        atomEventBuilderMap.put("login", new LoginAtomEvent.Builder());
    }

    public static void registerAtomEvent(String type, IAHAtomEventBuilder builder) {
        // An empty type or null builder is ignored without any log.
        if (TextUtils.isEmpty(type) || builder == null) { return; }
        // An existing key is overwritten, so registering "toast" replaces the built-in
        // ToastAtomEvent.Builder for every chain that runs afterwards.
        atomEventBuilderMap.put(type, builder);
    }

}
