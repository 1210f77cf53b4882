/*
 * Keeps a static registry of custom-event callbacks grouped by owner object and dispatches named
 * events to them. Owners register callbacks per event name. A named event goes to the matching
 * callback of every owner. Unregistering an owner drops all of its callbacks at once. All three
 * operations lock on the same registry map, so calls from different threads run one at a time.
 */
package com.briretec.dinamicX.event;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.dinamicX.AhDxManagerInternal;
import com.briretec.dinamicX.api.ICustomEventCallbackV2;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AHDXCustomEventManager {

    // 最外层的 key: 类名_hashCode(十六进制)
    private static final Map<String, Map<String, ICustomEventCallbackV2>> customEvents = new HashMap<>();

    /**
     * The key depends on the owner's class and hashCode, so unregistering needs an object giving
     * the same key as at registration; for example, an owner of class a.B with hash 255 maps to
     * "a.B_ff".
     */
    private static String generateObjectKey(@NonNull Object keyObject) {
        return keyObject.getClass().getName() + "_" + Integer.toHexString(keyObject.hashCode());
    }

    /**
     * Calls the matching callback in every owner bucket, so one event can reach several owners.
     * Callbacks run while holding the registry lock. Iteration runs over copies of the maps, so a
     * callback may register or unregister on the same thread.
     */
    public static void handleCustomEvent(String handleName, @NonNull DXEvent event, @Nullable Object[] args, @NonNull DXRuntimeContext dxRuntimeContext) {
        // Null or empty names return before the lock is taken.
        if (TextUtils.isEmpty(handleName)) {
            return;
        }
        synchronized (customEvents) {
            for (Map.Entry<String, Map<String, ICustomEventCallbackV2>> entry : new ArrayList<>(customEvents.entrySet())) {
                Map<String, ICustomEventCallbackV2> eventName2Callback = entry.getValue();
                if(eventName2Callback == null) {
                    continue;
                }
                for (Map.Entry<String, ICustomEventCallbackV2> e : new ArrayList<>(eventName2Callback.entrySet())) {
                    // Names are unique within one owner, so at most one callback can match there
                    // and the loop stops at the first hit.
                    if (TextUtils.equals(e.getKey(), handleName)) {
                        // found callback
                        ICustomEventCallbackV2 callback = e.getValue();
                        if (callback != null) {
                            callback.handleEvent(event, args, dxRuntimeContext);
                        }
                        break;
                    }
                }
            }
        }
    }

    public static void registerCustomEvent(Object keyObject, String eventName, ICustomEventCallbackV2 callback) {
        // A null owner, an empty name or a null callback is ignored without notice.
        if (keyObject == null || TextUtils.isEmpty(eventName) || callback == null) {
            return;
        }
        synchronized (customEvents) {
            String objectKey = generateObjectKey(keyObject);
            Map<String, ICustomEventCallbackV2> eventName2EventCallback = customEvents.get(objectKey);
            if (eventName2EventCallback == null) {
                eventName2EventCallback = new HashMap<>();
                customEvents.put(objectKey, eventName2EventCallback);
            }
            // First registration wins. A second callback under the same name for the same owner is
            // dropped, and only debug mode shows a toast about it. The same name under a different
            // owner is accepted.
            if (eventName2EventCallback.get(eventName) == null) {
                eventName2EventCallback.put(eventName, callback);
            } else {
                if (AhDxManagerInternal.getInstance().isDebug()) {
                    AHDxToastUtil.show(eventName + " has been registered! Please use another name instead.");
                }
            }
        }
    }

    /**
     * Removes the owner's whole bucket; there is no call to drop a single event name.
     */
    public static void unregisterCustomEvent(Object keyObject) {
        if(keyObject == null) {
            return;
        }
        synchronized (customEvents) {
            String objectKey = generateObjectKey(keyObject);
            customEvents.remove(objectKey);
        }
    }
}
